/*
 * Supplies a fixed Copy label, typed as RowScope content to fill a button's content slot.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val CopyButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Copy")
}
