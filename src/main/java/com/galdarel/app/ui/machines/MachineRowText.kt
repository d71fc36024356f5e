/*
 * Holds one captured value and, when invoked with no arguments, passes it to the function that id
 * selects.
 */
package com.galdarel.app.ui.machines

import com.galdarel.app.data.DaemonConfig

// Runs one of the MachinesScreen lambdas over a single captured value, chosen by id.
class MachineRowText(private val id: Int, private val value: Any?) : Function0<Any?> {
  /**
   * Only id 0 expects a String, and every other id casts value to DaemonConfig, so a value of the
   * wrong type throws ClassCastException on invocation.
   */
  override operator fun invoke(): Any? = when (id) {
    0 -> machineTitle(value as String)
    1 -> machineStatus(value as DaemonConfig)
    2 -> machineVersion(value as DaemonConfig)
    3 -> machineAddress(value as DaemonConfig)
    4 -> machineTopic(value as DaemonConfig)
    else -> machineLabel(value as DaemonConfig)
  }
}
