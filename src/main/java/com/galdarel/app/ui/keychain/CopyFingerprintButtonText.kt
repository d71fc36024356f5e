/*
 * Emits the fixed "Copy fingerprint" label, and its RowScope receiver limits calls to row content.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CopyFingerprintButtonText() {
    Text("Copy fingerprint")
}
