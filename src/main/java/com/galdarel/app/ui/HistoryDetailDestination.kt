/*
 * Shows one history entry, looked up by the route's requestId in the history store's observed
 * entries. It leaves the screen when no entry matches.
 */
package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.AppContainer
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.ui.detail.HistoryDetailScreen

internal class HistoryDetailDestination(
    private val container: AppContainer,
    private val navController: NavHostController,
    private val inboxRepository: InboxRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val requestId = backStackEntry.arguments?.getString("requestId") ?: return
        // The entries are collected with lifecycle awareness, so any change to the store
        // recomposes and repeats the lookup.
        val entries by container.historyStore.entries.collectAsStateWithLifecycle()
        // If several entries share the requestId, the first in list order is shown.
        val entry = entries.firstOrNull { it.requestId == requestId }
        // The pop runs once, as an effect keyed on Unit, rather than during composition, and
        // nothing is drawn in the meantime.
        if (entry == null) {
            // Unknown history entry: leave the screen
            LaunchedEffect(Unit) { popBackStackEffect(navController) }
            return
        }
        // The daemon label is fetched from the repository by the entry's daemonId on every
        // recomposition.
        HistoryDetailScreen(
            entry = entry,
            machine = inboxRepository.daemonLabel(entry.daemonId),
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
