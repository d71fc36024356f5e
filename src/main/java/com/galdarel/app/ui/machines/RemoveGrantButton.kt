/*
 * Renders a Remove text button that passes only the key's keyId, not the whole KeychainKey, to the
 * caller's onRemoveGrant handler.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.galdarel.app.data.KeychainKey

@Composable
internal fun RemoveGrantButton(
    onRemoveGrant: (String) -> Unit,
    key: KeychainKey,
) {
    TextButton(onClick = {
        onRemoveGrant(`key`.keyId)
    }) {
        Text("Remove")
    }
}
