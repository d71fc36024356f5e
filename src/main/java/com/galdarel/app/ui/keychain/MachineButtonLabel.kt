/*
 * Draws a machine's label as the content of a button, receiving the button's RowScope from the
 * content lambda.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galdarel.app.data.DaemonConfig

// Button content showing the machine's label.
internal class MachineButtonLabel(
    private val machine: DaemonConfig,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        Text(text = machine.label)
    }
}
