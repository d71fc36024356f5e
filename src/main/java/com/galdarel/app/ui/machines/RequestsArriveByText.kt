/*
 * Renders a fixed caption; without a RowScope receiver it works outside rows.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RequestsArriveByText() {
    Text("Requests arrive by")
}
