/*
 * Wraps machineToggleRow as a composable body, passing the captured checked and changed values
 * ahead of the Composer and flags it receives.
 */
package com.galdarel.app.ui.machines

import androidx.compose.runtime.Composer

class MachineToggleRowBody(private val changed: Int, private val checked: Boolean) : Function2<Composer, Int, Any?> {
  override operator fun invoke(composer: Composer, flags: Int): Any? = machineToggleRow(checked, changed, composer, flags)
}
