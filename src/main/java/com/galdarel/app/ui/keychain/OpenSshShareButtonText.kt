package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Duplicates the OpenPgpShareButtonText text, so changing one label leaves the
 * other as is.
 */
@Composable
internal fun RowScope.OpenSshShareButtonText() {
    Text("Share")
}
