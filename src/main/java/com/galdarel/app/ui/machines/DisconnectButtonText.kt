/*
 * Renders the "Disconnect" label in the current Material theme's error color, so it follows theme
 * changes.
 */
package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DisconnectButtonText() {
    Text("Disconnect", color = MaterialTheme.colorScheme.error)
}
