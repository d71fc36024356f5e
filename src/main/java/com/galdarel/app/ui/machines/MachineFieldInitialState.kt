/*
 * Produces a dialog field's starting value as a zero-argument function, taking it from a
 * DaemonConfig or a String depending on classId.
 */
package com.galdarel.app.ui.machines

import com.galdarel.app.data.DaemonConfig

// Shared holder for several single-value lambdas; classId picks the body.
internal class MachineFieldInitialState(
  private val classId: Int,
  private val argument: Any,
) : () -> Any? {
  @Override
  public override fun invoke(): Any? = when (this.classId) {
    0 -> reflectorUrlState(this.argument as DaemonConfig)
    1 -> baseUrlState(this.argument as DaemonConfig)
    2 -> modeState(this.argument as DaemonConfig)
    3 -> serverState(this.argument as DaemonConfig)
    // Classes 0 to 4 expect a DaemonConfig argument, and any other classId expects a String. A
    // mismatch throws ClassCastException when invoked.
    4 -> topicState(this.argument as DaemonConfig)
    else -> textState(this.argument as String)
  }
}
