/*
 * Emits the fixed "Done" label and needs a RowScope receiver to be called.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.OpenPgpDoneButtonText() {
    Text("Done")
}
