/*
 * Shows a bottom sheet for adding a key from a YubiKey and picks its body from the current
 * KeyEnrollUiState, which the caller owns and changes. The sheet keeps no enrollment state of its
 * own except the typed name, and passes user actions back through onConfirmName, onRetry and
 * onCancel. In Discovering, the body text comes from describeEnrollEvent, which maps each
 * SignerEvent to a short message. KeepNfcInSignet runs on every composition, so NFC routing
 * follows the state even while the sheet is hidden.
 */
package com.galdarel.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.signer.KeepNfcInSignet
import com.galdarel.app.signer.SignerEvent
import com.galdarel.app.ui.theme.Dimens

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun YubiKeyEnrollSheet(
    state: KeyEnrollUiState,
    activity: FragmentActivity,
    onConfirmName: (name: String) -> Unit,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
) {
    // Keep NFC routed to Signet while the sheet is in any state where the
    // user is actively engaged with it.
    KeepNfcInSignet(
        activity = activity,
        enabled = state is KeyEnrollUiState.NamePrompt ||
            state is KeyEnrollUiState.Registering ||
            state is KeyEnrollUiState.Failed,
    )

    // KeepNfcInSignet is called before this return so it stays in composition when the state is
    // Hidden and receives enabled = false. Discovering is also left out of the active set.
    if (state is KeyEnrollUiState.Hidden) return

    // Swiping the sheet away or tapping outside it calls onCancel, the same callback as the Cancel
    // button, so the caller sees a single way out.
    ModalBottomSheet(onDismissRequest = onCancel) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.xl),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Add a key from a YubiKey", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(Dimens.sm))

            when (state) {
                is KeyEnrollUiState.Discovering -> {
                    // Several events share one message: KeyConnected and NeedsPin both show
                    // "Reading public key…", so a PIN request gets no separate prompt here.
                    Text(
                        describeEnrollEvent(state.event),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                is KeyEnrollUiState.NamePrompt -> {
                    // The typed name is remembered only while the NamePrompt branch stays in
                    // composition. Moving to Registering or Failed and back starts it empty again.
                    // Because it uses remember and not rememberSaveable, it is also lost when the
                    // activity is recreated.
                    var name by remember { mutableStateOf("") }
                    Text("Name this key", style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(Dimens.sm))
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Name") },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(Dimens.sm))
                    // Save stays disabled for blank input, so "   " cannot be submitted. Any other
                    // text is passed exactly as typed, without trimming, so " Home " reaches
                    // onConfirmName with its spaces.
                    Button(
                        onClick = { onConfirmName(name) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = name.isNotBlank(),
                    ) { Text("Save") }
                }
                is KeyEnrollUiState.Registering -> {
                    // While Registering, no action is offered besides the Cancel button below.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(Dimens.sm))
                        Text("Saving…", style = MaterialTheme.typography.bodyMedium)
                    }
                }
                is KeyEnrollUiState.Failed -> {
                    // The failure message is shown in the theme's error colour. Retry only calls
                    // onRetry, and the caller chooses which state comes next.
                    Text(state.message, color = MaterialTheme.colorScheme.error)
                    Button(
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Retry") }
                }
                // This branch is never reached because of the early return above.
                KeyEnrollUiState.Hidden -> {}
            }

            Spacer(Modifier.height(Dimens.sm))
            // Cancel is shown under every visible state, including Registering and Failed.
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Cancel") }
        }
    }
}

/**
 * Map the enroll-mode [SignerEvent] into a short prose message for the sheet
 * body while the state is Discovering.
 */
private fun describeEnrollEvent(event: SignerEvent): String = when (event) {
    is SignerEvent.WaitingForKey -> "Hold your YubiKey to the back of the phone, or plug it in."
    is SignerEvent.KeyConnected -> "Reading public key…"
    is SignerEvent.UsingRememberedPin -> "Using remembered PIN"
    is SignerEvent.NeedsPin -> "Reading public key…"
    is SignerEvent.TouchRequired -> "Touch your YubiKey to confirm"
    is SignerEvent.Signing -> "Reading…"
    is SignerEvent.Done -> "Done"
    is SignerEvent.Error -> "Error: ${event.message}"
}
