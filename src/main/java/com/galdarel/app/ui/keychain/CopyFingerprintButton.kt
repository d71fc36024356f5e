/*
 * A one-line row button that hands the given key's fingerprint to copyToClipboard under the label
 * "Key fingerprint"; as a RowScope extension it can only be placed inside a Row.
 */
package com.galdarel.app.ui.keychain

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.galdarel.app.data.KeychainKey

@Composable
private fun RowScope.CopyFingerprintButton(context: Context, key: KeychainKey) {
    // The caller's context is passed straight through to copyToClipboard.
    TextButton(onClick = { copyToClipboard(context, "Key fingerprint", key.fingerprint) }) { Text("Copy fp") }
}
