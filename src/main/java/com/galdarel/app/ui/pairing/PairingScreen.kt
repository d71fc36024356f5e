package com.galdarel.app.ui.pairing

import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.service.NtfyForegroundService
import com.galdarel.app.service.WakeWorkScheduler
import com.galdarel.app.ui.components.SignetTopAppBar
import com.galdarel.app.ui.theme.Dimens

@Composable
fun PairingScreen(
    pairedDaemonsStore: PairedDaemonsStore,
    deviceKeyManager: DeviceKeyManager,
    prefillUri: String? = null,
    onPrefillConsumed: () -> Unit = {},
    onNavigateBack: () -> Unit,
) {
    val context = LocalContext.current
    val application = context.applicationContext as SignetApplication
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so this
    // initializer runs only on first creation. Its captured arguments are not replaced on later
    // recompositions.
    val viewModel: PairingViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                PairingViewModel(
                    pairedDaemonsStore,
                    deviceKeyManager,
                    application.appContainer.deviceStore,
                    application.appContainer.approvalKeyManager,
                    object : NtfyServiceStarter, RegistrationScheduler {
                        override fun start() {
                            // ContextCompat uses startForegroundService on API 26 and later and
                            // plain startService below that, so the service must go to the
                            // foreground once started on newer releases.
                            ContextCompat.startForegroundService(
                                application,
                                Intent(application, NtfyForegroundService::class.java),
                            )
                        }
                        override fun schedule() {
                            WakeWorkScheduler.scheduleRegistration(application)
                        }
                    },
                    object : NtfyServiceStarter, RegistrationScheduler {
                        override fun start() {
                            ContextCompat.startForegroundService(
                                application,
                                Intent(application, NtfyForegroundService::class.java),
                            )
                        }
                        override fun schedule() {
                            WakeWorkScheduler.scheduleRegistration(application)
                        }
                    },
                )
            }
        },
    )
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background are picked up on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // These values survive configuration changes. With no prefill, the screen opens with scanning
    // true and pasting false; with a prefill link, it opens with scanning false and pasting true.
    // The device name defaults to Build.MODEL.
    var invitation by rememberSaveable { mutableStateOf(prefillUri ?: "") }
    var deviceName by rememberSaveable { mutableStateOf(Build.MODEL) }
    var scanning by rememberSaveable { mutableStateOf(prefillUri == null) }
    var pasting by rememberSaveable { mutableStateOf(prefillUri != null) }

    // A pairing link passed in pre-fills the invite, hides the scanner and shows the paste fields.
    LaunchedEffect(prefillUri) {
        // The effect is keyed on prefillUri, so a new link replaces any text the user had typed.
        // onPrefillConsumed lets the caller clear the link so it is not applied again.
        if (prefillUri != null) {
            invitation = prefillUri
            scanning = false
            pasting = true
            onPrefillConsumed()
        }
    }

    // Only Enrolling counts as busy; Error and Success leave the inputs enabled.
    val busy = uiState == PairingUiState.Enrolling

    // Navigate back once pairing succeeds.
    LaunchedEffect(uiState) {
        // The effect is keyed on uiState, so it runs once per change into Success. The explicit
        // cast is needed because a delegated property cannot be smart-cast.
        if (uiState is PairingUiState.Success) {
            Toast.makeText(context, "Connected to ${(uiState as PairingUiState.Success).daemonLabel}", Toast.LENGTH_SHORT).show()
            onNavigateBack()
        }
    }

    Scaffold(
        topBar = {
            SignetTopAppBar("Connect a machine", onNavigateBack)
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
        ) {
            Text("Scan the code on your computer", style = MaterialTheme.typography.headlineSmall)
            Text(
                "On the machine you want to connect, run signet-cli pair device and point the phone at the code it shows.",
            )

            // The scanner is removed while enrolling, so a second code cannot start a parallel
            // attempt.
            if (scanning && !busy) {
                QrScannerView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(260.dp),
                    onScanned = { scanned ->
                        if (scanned.startsWith("signet://")) {
                            invitation = scanned
                            scanning = false
                            // Clearing the previous state first removes a stale error card before
                            // the new attempt.
                            viewModel.resetState()
                            // With a blank name the link is stored and the scanner closes, but
                            // nothing is submitted. The Connect button only appears in paste mode,
                            // while busy, or after an error.
                            if (deviceName.isNotBlank()) {
                                viewModel.enrollFromLink(scanned, deviceName.trim())
                            }
                        }
                    },
                )
            }

            // Reopening the scanner is disabled while enrolling; it does not clear the invitation
            // text.
            if (!scanning) {
                OutlinedButton(
                    onClick = { scanning = true },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Scan a QR from the launcher instead")
                }
            }

            if (!pasting) {
                // Switching to paste mode also closes the scanner. No control in this screen sets
                // pasting back to false.
                TextButton(onClick = { pasting = true; scanning = false }) {
                    Text("Paste a pairing link manually")
                }
            }

            if (pasting) {
                OutlinedTextField(
                    value = invitation,
                    onValueChange = { invitation = it; viewModel.resetState() },
                    label = { Text("Pairing link") },
                    placeholder = { InviteLinkHint() },
                    supportingText = { Text("Copied by signet-cli pair device") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    singleLine = false,
                    maxLines = 4,
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            if (pasting) {
                OutlinedTextField(
                    value = deviceName,
                    onValueChange = { deviceName = it },
                    label = { Text("Device name") },
                    supportingText = { Text("Shown on the machine you connect") },
                    singleLine = true,
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // The safe cast yields null for every state other than Error, which hides the card.
            val errorState = uiState as? PairingUiState.Error
            if (errorState != null) {
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer,
                    ),
                ) {
                    Text(
                        text = errorState.message,
                        modifier = Modifier.padding(Dimens.cardPadding),
                    )
                }
            }

            // The button also appears without paste mode. After a scan with the name "Pixel 8",
            // busy is true, so the button shows a disabled "Connecting…" with a spinner. After an
            // error it offers a retry of the stored link.
            if (pasting || busy || errorState != null) {
                // This requires both fields to be non-blank, so a whitespace-only name keeps the
                // button disabled.
                val enabled = !busy && invitation.isNotBlank() && deviceName.isNotBlank()
                Button(
                    onClick = { viewModel.enrollFromLink(invitation, deviceName.trim()) },
                    enabled = enabled,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    if (busy) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(Dimens.sm))
                    }
                    Text(
                        when {
                            busy -> "Connecting…"
                            errorState != null -> "Try again"
                            else -> "Connect"
                        },
                    )
                }
            }

            Text(
                "Only connect machines you recognize. Nothing is approved without you.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
