package com.galdarel.app.ui.keychain

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The rename dialog's new-label field, bound to the [label] draft state. */
@Composable
fun RenameKeyDialogLabelField(label: MutableState<String>) {
    // Writes into the same state the confirm button reads. singleLine keeps the label free of
    // newlines.
    OutlinedTextField(
        value = label.value,
        onValueChange = { label.value = it },
        label = { Text("New label") },
        singleLine = true,
    )
}
