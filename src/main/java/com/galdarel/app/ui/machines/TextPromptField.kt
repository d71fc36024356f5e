/*
 * A single-line outlined text field that reads and writes a caller-owned MutableState, so other
 * composables holding the same state see each edit.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun TextPromptField(
    valueState: MutableState<String>,
    label: String,
) {
    // Each change is written straight into valueState; without that write the field would keep
    // showing its old value.
    OutlinedTextField(
        value = valueState.value,
        onValueChange = { valueState.value = it },
        label = { Text(text = label) },
        singleLine = true,
    )
}
