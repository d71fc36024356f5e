/*
 * The confirm button of a delete prompt whose visibility is held in the shared deleting flag.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdarel.app.data.KeychainKey

@Composable
private fun DeleteButton(deleting: MutableState<Boolean>, vm: KeychainViewModel, key: KeychainKey) {
    // The flag is cleared before vm.delete runs, so the prompt closes even if the delete is slow;
    // the label uses the theme's error colour.
    TextButton(onClick = { deleting.value = false; vm.delete(key.keyId) }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
}
