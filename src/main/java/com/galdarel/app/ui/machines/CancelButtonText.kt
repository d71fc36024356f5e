/*
 * Renders the fixed "Cancel" label as text inside a button's row content.
 */
package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelButtonText() {
    Text("Cancel")
}
