/*
 * A button that asks the view model to revoke one key on one machine.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.KeychainKey

@Composable
private fun RevokeButton(vm: KeychainViewModel, key: KeychainKey, machine: DaemonConfig) {
    // It passes both the key id and the machine's id, so the same key on other machines is not
    // part of this call.
    TextButton(onClick = { vm.revoke(key.keyId, machine.id) }) { Text("Revoke") }
}
