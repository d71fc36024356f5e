/*
 * Packs two untyped values and a classId into a zero-argument callback. invoke casts the values
 * back to the types the chosen branch expects.
 */
package com.galdarel.app.ui.machines

import androidx.compose.runtime.MutableState
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.WakeMode

// Shared holder for several two-value lambdas; classId picks the body.
internal class MachineDialogSaveAction(
  private val first: Any?,
  private val classId: Int,
  private val second: Any?,
) : () -> Any? {
  @Override
  public override fun invoke(): Any? = when (this.classId) {
    // For this branch, first must be a (DaemonConfig) -> Unit. second may be a DaemonConfig or
    // null, because a null passes the nullable cast.
    0 -> saveConfig(this.first as (DaemonConfig) -> Unit,
        this.second as DaemonConfig?)
    1 -> MachinesScreenKtDeliveryDialog3.selectMode(this.first as WakeMode, this.second as MutableState<WakeMode>)
    else -> MachinesScreenKtTextPrompt1.submitText(this.first as (String) -> Unit,
        this.second as MutableState<String>)
  }
}
