/*
 * Supplies a fixed Cancel label as RowScope content, the type a button's content slot takes.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val AddKeyCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancel")
}
