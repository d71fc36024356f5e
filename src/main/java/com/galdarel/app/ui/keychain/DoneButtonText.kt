/*
 * Shows the label "Done"; its RowScope receiver restricts calls to Row-scoped content.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.DoneButtonText() {
    Text("Done")
}
