/*
 * Emits the fixed label "OpenSSH public key" with no parameters or state.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun OpenSshPublicKeyText() {
    Text("OpenSSH public key")
}
