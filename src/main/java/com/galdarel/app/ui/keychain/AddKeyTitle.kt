/*
 * Supplies a fixed heading as a plain composable with no receiver scope.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val AddKeyTitle: @Composable () -> Unit = @Composable {
    Text(text = "Add a key")
}
