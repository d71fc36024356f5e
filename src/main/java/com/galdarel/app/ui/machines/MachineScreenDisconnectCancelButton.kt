/*
 * Shows the Cancel button of the disconnect confirmation. Tapping it only sets the caller's
 * confirming flag to false, and no stored machine is touched.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun MachineScreenDisconnectCancelButton(
    confirmingDisconnectState: MutableState<Boolean>,
) {
    TextButton(
        onClick = { dismissDisconnect(confirmingDisconnectState) },
        content = { Text("Cancel") },
    )
}

// region helpers
private fun dismissDisconnect(state: MutableState<Boolean>) {
    // Every tap writes false, so repeated taps are harmless.
    state.value = false
}

// endregion helpers
