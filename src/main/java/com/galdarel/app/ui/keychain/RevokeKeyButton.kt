/*
 * Renders a Remove text button that asks the view model to revoke this key on one daemon, passing
 * both the key id and that daemon's id.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.KeychainKey

/** Revokes the key on the given daemon. */
@Suppress("unused")
class RevokeKeyButton(
    private val vm: KeychainViewModel,
    private val key: KeychainKey,
    private val machine: DaemonConfig,
) {
    @Composable
    operator fun invoke() {
        // There is no confirmation step, so the revoke request is sent on the first click.
        TextButton(
            onClick = { vm.revoke(key.keyId, machine.id) },
        ) { Text("Remove") }
    }
}
