/*
 * Builds the app's navigation graph by mapping each route string to its screen, starting on
 * "requests". The same repositories, stores and view models are passed to every screen that uses
 * them, so screens share that state instead of creating their own. Path and query arguments reach
 * each route through the matching back stack entry. The three notification holders are passed as
 * MutableState references, so the detail screen shares them with the caller rather than receiving
 * copies.
 */
package com.galdarel.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.galdarel.app.AppContainer
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.keychain.OpenPgpEnrollmentViewModel
import com.galdarel.app.ui.settings.SettingsScreen

@Composable
internal fun SignetNavGraphContent(
    padding: PaddingValues,
    navController: NavHostController,
    inboxRepository: InboxRepository,
    container: AppContainer,
    pairedDaemonsStore: PairedDaemonsStore,
    activity: FragmentActivity,
    keychainVm: KeychainViewModel,
    openPgpVm: OpenPgpEnrollmentViewModel,
    deviceKeyManager: DeviceKeyManager,
    pendingPairingUri: String?,
    onPairingUriConsumed: () -> Unit,
    notifRequestId: MutableState<String?>,
    notifAutoApprove: MutableState<Boolean>,
    notifFinishTask: MutableState<Boolean>,
) {
    // The host fills the available space and is then inset by the caller's padding. "requests" is
    // the start destination, which is also the route that openInboxOnLaunch pops back to.
    NavHost(
        navController = navController,
        startDestination = "requests",
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        composable("requests") {
            RequestsTab(inboxRepository, container, navController)
        }
        composable("machines") {
            MachinesRoute(pairedDaemonsStore, inboxRepository, navController)
        }
        composable("keys") {
            KeysRoute(activity, keychainVm, navController)
        }
        // The back stack entry `it` is handed on because it carries the machineId argument parsed
        // from the path.
        composable("machine/{machineId}") {
            MachineRoute(
                pairedDaemonsStore = pairedDaemonsStore,
                inboxRepository = inboxRepository,
                container = container,
                navController = navController,
                keychainVm = keychainVm,
                activity = activity,
                backStackEntry = it,
            )
        }
        composable("key/{keyId}") {
            KeyRoute(
                navController = navController,
                activity = activity,
                keychainVm = keychainVm,
                openPgpVm = openPgpVm,
                backStackEntry = it,
            )
        }
        // Here keyId is a query parameter, unlike the path arguments in the machine and key
        // routes.
        composable("add-server?keyId={keyId}") {
            AddServerRoute(
                activity = activity,
                keychainVm = keychainVm,
                navController = navController,
                backStackEntry = it,
            )
        }
        // This is the only destination that receives the notification state holders.
        composable("detail/{requestId}") {
            DetailRoute(
                inboxRepository = inboxRepository,
                activity = activity,
                navController = navController,
                notifRequestId = notifRequestId,
                notifAutoApprove = notifAutoApprove,
                notifFinishTask = notifFinishTask,
                backStackEntry = it,
            )
        }
        // HistoryDetailDestination returns something that is then called with this composable's
        // scope and back stack entry, and that call supplies the destination's content.
        composable(NavRoutes.HISTORY) {
            HistoryDetailDestination(container, navController, inboxRepository)(this, it)
        }
        // The pending URI and its consume callback travel together, following the same one-shot
        // pattern openInboxOnLaunch uses.
        composable("pairing") {
            PairingRoute(
                pairedDaemonsStore = pairedDaemonsStore,
                deviceKeyManager = deviceKeyManager,
                pendingPairingUri = pendingPairingUri,
                onPairingUriConsumed = onPairingUriConsumed,
                navController = navController,
            )
        }
        // Going back pops settings and returns to whichever destination opened it.
        composable("settings") {
            SettingsScreen(onNavigateBack = { navController.popBackStack() })
        }
    }
}
