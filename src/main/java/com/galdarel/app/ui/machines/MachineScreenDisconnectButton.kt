/*
 * Shows the confirming Disconnect button. Tapping it clears the confirmation flag, removes the
 * machine from PairedDaemonsStore by its id, and then calls onDisconnected.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.PairedDaemonsStore

@Composable
internal fun MachineScreenDisconnectButton(
    confirmingDisconnectState: MutableState<Boolean>,
    pairedDaemonsStore: PairedDaemonsStore,
    machine: DaemonConfig,
    onDisconnected: () -> Unit,
) {
    TextButton(
        onClick = {
            disconnect(
                pairedDaemonsStore,
                machine,
                onDisconnected,
                confirmingDisconnectState,
            )
        },
        content = { Text("Disconnect") },
    )
}

// region helpers
private fun disconnect(
    store: PairedDaemonsStore,
    config: DaemonConfig,
    onDisconnected: () -> Unit,
    state: MutableState<Boolean>,
) {
    // The flag is cleared first, so it is already false even if removeDaemon throws.
    // onDisconnected runs only after removal returns normally, so the caller never hears of a
    // disconnect that failed.
    state.value = false
    store.removeDaemon(config.id)
    onDisconnected()
}

// endregion helpers
