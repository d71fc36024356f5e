package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The rename dialog confirm action, which submits the typed [label] to [onRename]. */
@Composable
fun RenameKeyDialogConfirmButton(onRename: (String) -> Unit, label: MutableState<String>) {
    // Passes the draft as typed, with no trimming or empty-string check here.
    TextButton(onClick = { onRename(label.value) }, content = { Text("Rename") })
}
