/*
 * Holds two untyped captured values and, on invocation, casts them for the click handler that id
 * selects: saving a config, picking a wake mode, or confirming a text prompt.
 */
package com.galdarel.app.ui.machines

import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.WakeMode
import androidx.compose.runtime.MutableState

// Runs one of the MachinesScreen click lambdas over two captured values, chosen by id.
class MachineDialogClickAction(private val first: Any?, private val id: Int, private val second: Any?) : Function0<Any?> {
  /**
   * Casts to function or MutableState types check only the raw type, so a wrong element type fails
   * later, when the value is used.
   */
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(): Any? = when (id) {
    0 -> saveDaemonConfigClick(first as (DaemonConfig) -> Unit, second as DaemonConfig)
    1 -> DeliveryDialogModeOptions.modeClick(first as WakeMode, second as MutableState<WakeMode>)
    else -> TextPromptConfirmButton.click(first as (String) -> Unit, second as MutableState<String>)
  }
}
