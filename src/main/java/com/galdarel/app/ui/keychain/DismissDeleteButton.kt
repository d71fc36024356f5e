/*
 * The cancel side of the delete prompt, sharing the deleting flag with DeleteButton.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun DismissDeleteButton(deleting: MutableState<Boolean>) {
    // It only clears the flag and never calls the view model.
    TextButton(onClick = { deleting.value = false }) { Text("Cancel") }
}
