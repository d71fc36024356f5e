/*
 * Renders a "Cancel" label; the RowScope receiver limits callers to row content.
 */
package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelFormButtonText() {
    Text("Cancel")
}
