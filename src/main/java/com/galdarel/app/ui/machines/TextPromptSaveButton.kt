/*
 * Save button for a text prompt that passes the current text to onSave and stays disabled while
 * that text is empty or whitespace.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun TextPromptSaveButton(
    onSave: (String) -> Unit,
    valueState: MutableState<String>,
) {
    // Reads valueState when the button is clicked, so the latest edit is saved.
    TextButton(onClick = { onSave(valueState.value) }, enabled = valueState.value.isNotBlank(), content = { SaveButtonText() })
}
