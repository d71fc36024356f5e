/*
 * Supplies a fixed Remove label as RowScope button content, coloured by the current theme's error
 * role.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val RemoveButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Remove", color = MaterialTheme.colorScheme.error)
}
