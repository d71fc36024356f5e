/*
 * Renders a Cancel text button that closes a disconnect prompt by setting the shared
 * confirmingDisconnect flag back to false.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CancelDisconnectButton(confirmingDisconnect: MutableState<Boolean>) {
    TextButton(onClick = { confirmingDisconnect.value = false }) { Text("Cancel") }
}
