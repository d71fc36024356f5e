package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Duplicates the OpenPgpCopyButtonText text, so a label change must touch both.
 */
@Composable
internal fun RowScope.OpenSshCopyButtonText() {
    Text("Copy")
}
