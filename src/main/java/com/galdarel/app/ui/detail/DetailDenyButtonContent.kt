/*
 * Fills a button row with a 20 dp close icon, then a gap of Dimens.sm, then a "Deny" label in the
 * theme's labelLarge style. Being a RowScope extension, it can only be called inside a row-scoped
 * slot such as a button's content.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdarel.app.ui.theme.Dimens

@Composable
internal fun RowScope.DetailDenyButtonContent() {
    // A null contentDescription marks the icon as decorative, so accessibility services announce
    // only the adjacent Deny text.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    )
    Spacer(Modifier.width(Dimens.sm))
    Text("Deny", style = MaterialTheme.typography.labelLarge)
}
