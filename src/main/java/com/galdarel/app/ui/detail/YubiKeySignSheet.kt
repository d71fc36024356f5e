/*
 * Renders a modal bottom sheet for a hardware-key signing flow, switching its content on the
 * SignerSheetState passed in. The caller owns that state, and the sheet only reports back through
 * callbacks: a submitted PIN as a CharArray, a cancel (also fired when the sheet is dismissed),
 * and a retry. While signing is in progress, describeEvent turns the current SignerEvent into a
 * status line. KeepNfcInSignet is called before the Hidden check, so it runs on every composition,
 * including while the sheet is hidden.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.signer.KeepNfcInSignet
import com.galdarel.app.signer.SignerEvent
import com.galdarel.app.ui.theme.Dimens

/**
 * Bottom sheet that collects the YubiKey PIN and shows progress while the key is asked to sign.
 *
 * @param activity Forwarded to [KeepNfcInSignet].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun YubiKeySignSheet(
    state: SignerSheetState,
    activity: FragmentActivity,
    onSubmitPin: (CharArray) -> Unit,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
) {
    // The flag is true only in AwaitingPin and Failed. Because this call comes before the early
    // return, it also runs with false while the state is Hidden.
    KeepNfcInSignet(activity, state is SignerSheetState.Failed || state is SignerSheetState.AwaitingPin)

    // Nothing is composed after this return, so the sheet closes only when the caller switches the
    // state to Hidden.
    if (state is SignerSheetState.Hidden) return

    // Swiping the sheet down or tapping outside it calls onCancel, exactly like the Cancel button.
    ModalBottomSheet(onDismissRequest = onCancel, sheetState = rememberModalBottomSheetState()) {
        // imePadding keeps the field and buttons above the keyboard, and verticalScroll lets the
        // content scroll when the keyboard leaves too little room.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.xl),
        ) {
            Text("YubiKey", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))

            when (state) {
                is SignerSheetState.AwaitingPin -> {
                    // This remember sits inside the AwaitingPin branch, so leaving that state
                    // drops the typed text and coming back starts with an empty field.
                    var pin by remember { mutableStateOf("") }
                    // For example, attemptsRemaining = 3 gives "Enter PIN (3 attempts remaining)",
                    // while null gives just "Enter PIN".
                    val attemptsLine = state.attemptsRemaining?.let {
                        "Enter PIN ($it attempts remaining)"
                    } ?: "Enter PIN"
                    Text(attemptsLine, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Enter your PIN, then scan the key to sign. USB can stay connected.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { pin = it },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(8.dp))
                    // Because the button is disabled while the field is empty, onSubmitPin never
                    // gets an empty array from it. The PIN is passed as a CharArray built from the
                    // current text, and then the field state is reset.
                    Button(
                        onClick = {
                            onSubmitPin(pin.toCharArray())
                            // Clear the entered PIN once it has been handed off
                            pin = ""
                        },
                        enabled = pin.isNotEmpty(),
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Continue") }
                }
                is SignerSheetState.InProgress -> {
                    Text(describeEvent(state.event), style = MaterialTheme.typography.bodyMedium)
                }
                is SignerSheetState.Completed -> {
                    Text("Approved. Remove the YubiKey from the phone’s NFC reader to finish.")
                }
                is SignerSheetState.Failed -> {
                    Text(
                        state.message,
                        color = MaterialTheme.colorScheme.error,
                    )
                    // Retrying only calls onRetry; what the sheet shows next depends entirely on
                    // the state the caller supplies.
                    Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                        Text("Try again")
                    }
                }
                is SignerSheetState.Hidden -> Unit
            }

            Spacer(Modifier.height(8.dp))
            // In Completed there is no Cancel button, so the sheet can only be closed by
            // dismissing it (onCancel) or by the caller changing the state.
            if (state !is SignerSheetState.Completed) {
                OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                    Text("Cancel")
                }
            }
        }
    }
}

/**
 * Each listed event maps to a fixed message; only Error includes data taken from the event itself.
 */
private fun describeEvent(event: SignerEvent): String = when (event) {
    is SignerEvent.UsingRememberedPin ->
        "Using remembered PIN — scan your YubiKey to approve"
    is SignerEvent.WaitingForKey ->
        "Hold your YubiKey to the phone’s NFC reader, or connect it by USB."
    is SignerEvent.KeyConnected -> "YubiKey connected"
    is SignerEvent.NeedsPin -> "Waiting for PIN…"
    is SignerEvent.TouchRequired -> "Touch your YubiKey to confirm"
    is SignerEvent.Signing -> "Signing…"
    is SignerEvent.Done -> "Done"
    is SignerEvent.Error -> "Error: ${event.message}"
}
