/*
 * Wraps a composable body that takes a Composer and flags, and uses id to pick one of two
 * row-content functions fed with the captured config, client and changed values.
 */
package com.galdarel.app.ui.machines

import androidx.compose.runtime.Composer
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.DeviceCommandClient

// Runs one of two composable MachinesScreen lambdas, chosen by id.
class MachineRowContentBody(
  private val config: DaemonConfig,
  private val client: DeviceCommandClient,
  private val changed: Int,
  private val id: Int,
) : Function2<Composer, Int, Any?> {
  /**
   * Every id other than 0 falls through to machineRowAltContent, and the incoming flags are passed
   * on unchanged.
   */
  override operator fun invoke(composer: Composer, flags: Int): Any? = when (id) {
    0 -> machineRowContent(config, client, changed, composer, flags)
    else -> machineRowAltContent(config, client, changed, composer, flags)
  }
}
