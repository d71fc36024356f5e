/*
 * Emits the single fixed label "Name" and takes no inputs.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun KeyNameText() {
    Text("Name")
}
