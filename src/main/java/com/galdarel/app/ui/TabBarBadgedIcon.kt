/*
 * Draws the Requests tab icon with a count badge that appears only when pendingCount is above
 * zero, so a count of zero or less shows the bare icon.
 */
package com.galdarel.app.ui

import com.galdarel.app.ui.components.SignetIcons
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun TabBarBadgedIcon(pendingCount: Int) {
    BadgedBox(
        badge = {
            if (pendingCount > 0) {
                Badge { Text(pendingCount.toString()) }
            }
        },
    ) {
        Icon(SignetIcons.Requests, contentDescription = null)
    }
}
