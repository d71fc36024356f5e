/*
 * Renders a Delete text button that hides the delete confirmation through the shared deleting
 * flag, then asks the view model to delete the key by its id.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdarel.app.data.KeychainKey

/** Closes the delete confirmation and deletes the key. */
@Suppress("unused")
class DeleteKeyButton(
    private val deleting: MutableState<Boolean>,
    private val vm: KeychainViewModel,
    private val key: KeychainKey,
) {
    @Composable
    operator fun invoke() {
        // The flag is cleared before the delete call, so the confirmation closes before deletion
        // is requested.
        TextButton(
            onClick = {
                deleting.value = false
                vm.delete(key.keyId)
            },
        ) { Text("Delete") }
    }
}
