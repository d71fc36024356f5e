/*
 * Renders fixed body text saying a revoked phone must be paired again.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RevokeBodyText() {
    Text("This phone will stop receiving its requests. To reconnect, pair it again with a new code.")
}
