package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.machines.MachinesScreen

/**
 * The machines tab: the paired machines with the last refresh's state. A machine opens its page;
 * "connect a machine" opens pairing.
 */
@Composable
internal fun MachinesRoute(
    pairedDaemonsStore: PairedDaemonsStore,
    inboxRepository: InboxRepository,
    navController: NavHostController,
) {
    // Both flows are collected with the lifecycle, so this content recomposes whenever the paired
    // daemons or the refresh state emit.
    val daemons by pairedDaemonsStore.daemons.collectAsStateWithLifecycle()
    val refreshState by inboxRepository.refreshState.collectAsStateWithLifecycle()
    MachinesScreen(
        daemons,
        refreshState,
        { machineId: String -> navController.navigate(NavRoutes.machine(machineId)) },
        { navController.navigate("pairing") },
    )
}
