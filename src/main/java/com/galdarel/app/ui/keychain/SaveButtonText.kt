/*
 * Emits the fixed "Save" label and can only be used where a RowScope receiver is available.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SaveButtonText() {
    Text("Save")
}
