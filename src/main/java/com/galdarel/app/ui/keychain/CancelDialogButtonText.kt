/*
 * Shows the label "Cancel"; it can be called only within a RowScope, such as a button's content.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.CancelDialogButtonText() {
    Text("Cancel")
}
