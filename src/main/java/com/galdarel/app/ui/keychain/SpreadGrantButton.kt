/*
 * Finishes the separate-identity hand-off from MachinePicker. On tap it grants the key to
 * machineId through the view model and then sets spreadTo to null, ending the pending
 * confirmation.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galdarel.app.data.KeychainKey

// Confirms the grant of a separate-identity key to the machine.
internal class SpreadGrantButton(
    private val vm: KeychainViewModel,
    private val key: KeychainKey,
    private val machineId: String,
    private val spreadTo: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            vm.grant(key.keyId, machineId)
            spreadTo.value = null
        }, content = { Text(text = "Grant") })
    }
}
