/*
 * Shows the fixed text "New key on this phone" and takes no parameters.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun NewKeyOnThisPhoneText() {
    Text("New key on this phone")
}
