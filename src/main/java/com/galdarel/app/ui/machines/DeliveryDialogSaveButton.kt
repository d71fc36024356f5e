/*
 * Renders the Save action of the delivery dialog and reads the mode, server and topic states only
 * when clicked, handing their current values to onSave.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galdarel.app.data.WakeMode

@Composable
internal fun DeliveryDialogSaveButton(
  onSave: (WakeMode, String, String) -> Unit,
  mode: MutableState<WakeMode>,
  server: MutableState<String>,
  topic: MutableState<String>,
) {
  // Server and topic are trimmed before saving, and the enable check uses isBlank, so
  // whitespace-only input counts as empty. For example, a topic of two spaces under LegacyNtfy
  // disables Save, while any other mode leaves the button enabled.
  val save = remember(onSave,mode,server,topic){{onSave(mode.value,server.value.trim(),topic.value.trim())}}
  // Legacy ntfy delivery needs both a server and a topic before it can be saved.
  TextButton(onClick = save, enabled = !(mode.value == WakeMode.LegacyNtfy && (server.value.isBlank() || topic.value.isBlank()))){Text("Save", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurface)}
}
