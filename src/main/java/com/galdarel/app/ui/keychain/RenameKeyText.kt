/*
 * Emits the fixed label "Rename key", which never changes from call to call.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RenameKeyText() {
    Text("Rename key")
}
