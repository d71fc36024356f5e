/*
 * Emits one dropdown entry per DecisionOption inside the menu's column scope, each labelled
 * through DecisionOptionLabel. Every click sets the shared expanded state to false and then runs
 * that option's own action.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Menu entries of the split decision button; choosing one closes the menu first.
internal class SplitDecisionMenuItems(
    private val options: List<DecisionOption>,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Each click handler is remembered per option, so it is rebuilt only when that option
        // object changes.
        options.forEach { option ->
            val onClick = remember(option) {
                {
                    // Closing first means the menu is already hidden when the option's handler
                    // runs.
                    expanded.value = false
                    option.onClick()
                }
            }
            DropdownMenuItem(
                text = { DecisionOptionLabel(option).invoke() },
                onClick = onClick,
            )
        }
    }
}
