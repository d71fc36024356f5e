package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same text as CancelRenameButtonText, and each must be edited on its own.
 */
@Composable
internal fun RowScope.CancelSaveButtonText() {
    Text("Cancel")
}
