/*
 * Emits one fixed Text label and takes no parameters or state.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun AllowMachineText() {
    Text("Allow a machine to ask for this key")
}
