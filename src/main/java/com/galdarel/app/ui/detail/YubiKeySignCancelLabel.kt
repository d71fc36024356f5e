/*
 * Fills a row-scoped button slot with the fixed text "Cancel".
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.YubiKeySignCancelLabel() {
    Text("Cancel")
}
