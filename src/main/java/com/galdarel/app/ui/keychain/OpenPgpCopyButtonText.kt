package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shares the "Copy" text with OpenSshCopyButtonText, but editing one leaves the
 * other unchanged.
 */
@Composable
internal fun RowScope.OpenPgpCopyButtonText() {
    Text("Copy")
}
