package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same "Cancel" label as AddKeyCancelButtonContent; change both together if the
 * wording changes.
 */
internal val SpreadCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancel")
}
