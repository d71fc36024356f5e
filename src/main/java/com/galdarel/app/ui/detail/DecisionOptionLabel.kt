/*
 * Shows one decision option's label in the theme's bodyLarge style; it serves as the text slot of
 * each split-menu entry.
 */
package com.galdarel.app.ui.detail

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of a single entry in the split decision menu.
internal class DecisionOptionLabel(
    private val option: DecisionOption,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = option.label, style = MaterialTheme.typography.bodyLarge)
    }
}
