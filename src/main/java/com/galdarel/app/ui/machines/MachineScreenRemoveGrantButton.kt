/*
 * Shows a Remove button for one keychain key. Tapping it passes the key's keyId to onRemoveGrant,
 * which does the actual removal.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.galdarel.app.data.KeychainKey

@Composable
internal fun MachineScreenRemoveGrantButton(
    onRemoveGrant: (String) -> Unit,
    key: KeychainKey,
) {
    TextButton(
        onClick = { removeGrant(onRemoveGrant, key) },
        content = { Text("Remove") },
    )
}

// region helpers
private fun removeGrant(
    onRemoveGrant: (String) -> Unit,
    key: KeychainKey,
) = onRemoveGrant(key.keyId)

// endregion helpers
