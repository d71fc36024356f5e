/*
 * Shows fixed guidance text asking the user to paste the complete link.
 */
package com.galdarel.app.ui.pairing

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CompleteLinkHint() {
    Text("Use the complete link so Signet can verify the machine's identity.")
}
