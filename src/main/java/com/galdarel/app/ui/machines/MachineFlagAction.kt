/*
 * Captures one boolean state and, on invocation, passes it to one of nine actions, where ids 0 to
 * 7 map directly and any other id goes to machineAction8.
 */
package com.galdarel.app.ui.machines

import androidx.compose.runtime.MutableState

// Runs one of the MachinesScreen lambdas over a single captured state, chosen by id.
class MachineFlagAction(private val state: MutableState<Boolean>, private val id: Int) : Function0<Any?> {
  /**
   * A negative or out-of-range id never throws here and always reaches the else branch.
   */
  override operator fun invoke(): Any? = when (id) {
    0 -> machineAction0(state)
    1 -> MachineScreenDialog.action(state)
    2 -> machineAction2(state)
    3 -> machineAction3(state)
    4 -> machineAction4(state)
    5 -> machineAction5(state)
    6 -> machineAction6(state)
    7 -> machineAction7(state)
    else -> machineAction8(state)
  }
}
