/*
 * Renders a fixed hint telling the user where request approvals appear.
 */
package com.galdarel.app.ui.pairing

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ApprovalHint() {
    Text("Shown on your computer when this phone approves a request.")
}
