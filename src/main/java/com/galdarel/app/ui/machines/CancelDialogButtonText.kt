/*
 * Renders a "Cancel" label whose output matches CancelButtonText exactly.
 */
package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelDialogButtonText() {
    Text("Cancel")
}
