package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same "Share" text as OpenSshShareButtonText, yet the two are separate functions.
 */
@Composable
internal fun RowScope.OpenPgpShareButtonText() {
    Text("Share")
}
