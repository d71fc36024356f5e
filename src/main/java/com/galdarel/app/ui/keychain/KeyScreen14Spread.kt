package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Cancels the grant of a separate-identity key.
internal class KeyScreen14Spread(
    private val spreadToDelegate: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        var spreadTo = spreadToDelegate
        // Clearing the machine closes the confirmation without granting; the picker was already
        // closed, so nothing reopens.
        TextButton(onClick = {
            spreadTo.value = null
        }, content = { Text(text = "Cancel") })
    }
}
