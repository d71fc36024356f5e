package com.galdarel.app.ui.machines

import androidx.compose.runtime.Composer

// Restarts a composable that takes one boolean argument.
internal class FlagComposableRestart(
    private val changed: Int,
    private val showTextDialog: Boolean,
) : (Composer, Int) -> Unit {
  /**
   * On each restart, the captured flag and changed mask are passed along with the composer's own
   * flags.
   */
  override fun invoke(composer: Composer, flags: Int) {
    recomposeWithFlag(
      showTextDialog,
      changed,
      composer,
      flags
    )
  }
}
