/*
 * Renders the button that confirms a disconnect: one click clears the shared prompt flag, removes
 * the machine from the paired store by its id, then notifies the caller.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.PairedDaemonsStore

@Composable
internal fun ConfirmDisconnectButton(
    confirmingDisconnect: MutableState<Boolean>,
    pairedDaemonsStore: PairedDaemonsStore,
    machine: DaemonConfig,
    onDisconnected: () -> Unit,
) {
    TextButton(
        onClick = {
            confirmingDisconnect.value = false
            pairedDaemonsStore.removeDaemon(machine.id)
            onDisconnected()
        },
    ) {
        Text("Disconnect")
    }
}
