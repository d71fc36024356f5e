/*
 * Wraps one KeychainKey and its callback as a zero-argument function that hands that key to a
 * chooseKey body.
 */
package com.galdarel.app.ui.machines

import com.galdarel.app.data.KeychainKey

// Shared holder for key-choosing lambdas; classId picks the body.
internal class ChooseKeyAction(
  private val onChoose: (KeychainKey) -> Unit,
  private val key: KeychainKey,
  private val classId: Int,
) : () -> Any? {
  @Override
  public override fun invoke(): Any? = when (this.classId) {
    // Only classId 0 takes this branch. Every other value goes to the MachineScreen152 variant.
    0 -> chooseKey(this.onChoose, this.key)
    else -> MachinesScreenKtMachineScreen152.chooseKey(this.onChoose, this.key)
  }
}
