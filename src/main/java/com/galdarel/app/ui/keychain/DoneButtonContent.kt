/*
 * Supplies a fixed Done label as a top-level RowScope lambda, passed wherever a button needs
 * content.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val DoneButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Done")
}
