/*
 * Draws the delivery dialog's Save button. It reads the wake mode, server and topic from
 * caller-owned states on each recomposition and passes them to onSave when clicked.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdarel.app.data.WakeMode

internal class DeliveryDialogConfirmButton(
  private val onSave: (WakeMode, String, String) -> Unit,
  private val modeState: MutableState<WakeMode>,
  private val serverState: MutableState<String>,
  private val topicState: MutableState<String>,
) {
  @Composable
  operator fun invoke() {
    val mode = modeState.value
    val server = serverState.value
    val topic = topicState.value
    // The legacy ntfy mode needs both a server and a topic.
    val enabled = (mode != WakeMode.LegacyNtfy || (!server.isBlank() && !topic.isBlank()))
    // Values are reread and trimmed at click time. For example, in LegacyNtfy mode a server of "
    // " keeps the button disabled, while a topic of " alerts " is saved as "alerts".
    TextButton(onClick = { onSave(modeState.value, serverState.value.trim(), topicState.value.trim()) },
        enabled = enabled,
        content = { Text("Save") })
  }
}
