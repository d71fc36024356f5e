/*
 * Shows the label "OK"; it can be called only inside a RowScope.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.OkButtonText() {
    Text("OK")
}
