/*
 * Supplies a fixed question about using a separate identity elsewhere, as a receiverless
 * composable.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SpreadIdentityQuestion: @Composable () -> Unit = @Composable {
    Text(text = "Use this separate identity on another machine?")
}
