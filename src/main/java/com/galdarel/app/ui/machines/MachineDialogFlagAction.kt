/*
 * Turns one shared MutableState into a zero-argument callback, with classId choosing which open or
 * close body runs on it.
 */
package com.galdarel.app.ui.machines

import androidx.compose.runtime.MutableState

// Shared holder for several no-argument lambdas over one state; classId picks the body.
internal class MachineDialogFlagAction(
    private val state: MutableState<Any?>,
    private val classId: Int,
) : () -> Any? {
  @Override
  public override fun invoke(): Any? = when (this.classId) {
    0 -> openAddressesDialog(this.state)
    1 -> MachinesScreenKtMachineScreen10.closeMenu(this.state)
    2 -> closeAddressesDialog(this.state)
    3 -> openDeliveryDialog(this.state)
    4 -> closeDeliveryDialog(this.state)
    5 -> openTextPrompt(this.state)
    6 -> closeTextPrompt(this.state)
    // Values 0 through 7 are matched explicitly. Any other classId, including a negative one,
    // reaches closeKeyPicker in the next branch.
    7 -> openKeyPicker(this.state)
    else -> closeKeyPicker(this.state)
  }
}
