/*
 * Fills a navigation bar row with three tabs (requests, machines, keys); each tab is selected when
 * currentRoute equals its route string and passes that same string to switchTab on click.
 */
package com.galdarel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galdarel.app.ui.components.SignetIcons

/**
 * currentRoute must match a literal route exactly, or no tab shows as selected; pendingCount
 * reaches only the first tab's icon.
 */
@Composable
fun RowScope.TabBarContent(currentRoute: String, navController: NavHostController, pendingCount: Int) {
    // This icon is TabBarBadgedIcon with pendingCount rather than a plain Icon.
    NavigationBarItem(
        selected = currentRoute == "requests",
        onClick = { switchTab(navController, "requests") },
        icon = { TabBarBadgedIcon(pendingCount) },
        label = { Text("Requests") },
    )
    // The route string appears twice, in selected and onClick, so both must change together.
    NavigationBarItem(
        selected = currentRoute == "machines",
        onClick = { switchTab(navController, "machines") },
        icon = { Icon(SignetIcons.Machines, contentDescription = "Machines") },
        label = { Text("Machines") },
    )
    NavigationBarItem(
        selected = currentRoute == "keys",
        onClick = { switchTab(navController, "keys") },
        icon = { Icon(SignetIcons.Keys, contentDescription = "Keys") },
        label = { Text("Keys") },
    )
}
