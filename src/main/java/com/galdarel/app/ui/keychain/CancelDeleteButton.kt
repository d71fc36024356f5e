/*
 * Renders a Cancel text button that closes the delete confirmation by setting the shared deleting
 * flag to false, leaving the key untouched.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Cancels the delete confirmation. */
@Suppress("unused")
class CancelDeleteButton(private val deleting: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { deleting.value = false }) { Text("Cancel") }
    }
}
