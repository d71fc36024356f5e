/*
 * Shows the allow-machine list for one key and turns a tap into either an immediate grant or a
 * hand-off to the separate-identity confirmation. Every tap first sets allowing to false, which
 * closes the picker. It then asks the view model whether the grant would spread a pseudonymous
 * key. If so, it stores the machine id in spreadTo, which SpreadGrantButton and SpreadCancelButton
 * set back to null. Otherwise it grants at once.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.KeychainKey

// Lists the paired machines that may not use the key yet and grants
// the tapped one.
internal class MachinePicker(
    private val key: KeychainKey,
    private val others: List<DaemonConfig>,
    private val allowing: MutableState<Boolean>,
    private val vm: KeychainViewModel,
    private val spreadTo: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column {
            Text(text = "Only machines you allow can ask your phone to sign with \"" + key.label + "\". You still approve every signature.", style = androidx.compose.material3.MaterialTheme.typography.bodyMedium)
            // An empty others list shows the all-allowed message in place of any buttons.
            if (others.isEmpty()) {
                Text(text = "Every paired machine already may.", color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                others.forEach {
                    var config = it
                    TextButton(onClick = {
                        allowing.value = false
                        if (vm.grantWouldSpreadPseudonymous(key.keyId, config.id)) {
                            // Spreading a separate identity needs its own
                            // confirmation, so hand off to it.
                            spreadTo.value = config.id
                        } else {
                            // This is a direct grant with no extra confirmation, used only when
                            // the check above returned false.
                            vm.grant(key.keyId, config.id)
                        }
                    }, content = { MachineButtonLabel(config)(this) })
                }
            }
        }
    }
}
