/*
 * Leaves the separate-identity confirmation by setting spreadTo to null, which drops the pending
 * machine id without calling the view model.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Cancels the grant of a separate-identity key.
internal class SpreadCancelButton(
    private val spreadTo: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            spreadTo.value = null
        }, content = { Text(text = "Cancel") })
    }
}
