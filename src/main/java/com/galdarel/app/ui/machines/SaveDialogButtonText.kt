/*
 * Renders a "Save" label whose output matches SaveButtonText exactly.
 */
package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SaveDialogButtonText() {
    Text("Save")
}
