/*
 * Closes the allow-machine picker by setting the shared allowing state to false, the same flag
 * MachinePicker clears on a tap. It makes no grant and no view-model call.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Cancel button that closes the allow-machine picker.
internal class MachinePickerCancelButton(
    private val allowing: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { allowing.value = false }, content = {
            Text(text = "Cancel")
        })
    }
}
