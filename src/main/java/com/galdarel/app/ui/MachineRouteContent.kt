package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.AppContainer
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.keychain.KeychainViewModel

/**
 * The machine-detail route body. Renders nothing when the route
 * has no `machineId` argument. Renders the page for the paired machine whose id matches
 * `machineId`, or leaves the page when no paired machine matches.
 */
@Composable
internal fun MachineRoute(
    pairedDaemonsStore: PairedDaemonsStore,
    inboxRepository: InboxRepository,
    container: AppContainer,
    navController: NavHostController,
    keychainVm: KeychainViewModel,
    activity: FragmentActivity,
    backStackEntry: NavBackStackEntry,
) {
    val machineId = backStackEntry.arguments?.getString("machineId") ?: return
    val daemons by pairedDaemonsStore.daemons.collectAsStateWithLifecycle()
    val refresh by inboxRepository.refreshState
        .collectAsStateWithLifecycle()
    val keys by container.keychainStore.keys
        .collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val machine =
        daemons.firstOrNull { it.id == machineId }
            ?: run {
                // No paired machine has this id.
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so it runs once while this branch stays composed, even if
                    // the daemon list emits again.
                    machineMissingEffect(navController)
                }
                // Returning leaves this route empty, so no BackPage is drawn for a missing
                // machine.
                return
            }
    BackPage(navController) {
        MachinePageContent(
            machine = machine,
            pairedDaemonsStore = pairedDaemonsStore,
            keychainVm = keychainVm,
            machineId = machineId,
            navController = navController,
            scope = scope,
            inboxRepository = inboxRepository,
            container = container,
            activity = activity,
            refresh = refresh,
            keys = keys,
        )
    }
}

/**
 * Leaves the page of a machine that is no longer paired: pops the machine page and any page above
 * it. Once that page is already off the back stack (a disconnect pops it itself), nothing is
 * popped.
 */
private suspend fun machineMissingEffect(navController: NavHostController) {
    navController.popBackStack(NavRoutes.MACHINE, inclusive = true)
}
