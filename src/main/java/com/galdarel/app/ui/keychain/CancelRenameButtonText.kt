package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same text as CancelSaveButtonText, and editing this does not update that one.
 */
@Composable
internal fun RowScope.CancelRenameButtonText() {
    Text("Cancel")
}
