package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.ui.keychain.KeyScreen
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.keychain.OpenPgpEnrollmentViewModel

/**
 * The key-detail route body. Renders nothing when the route has
 * no `keyId` argument.
 */
@Composable
internal fun KeyRoute(
    navController: NavHostController,
    activity: FragmentActivity,
    keychainVm: KeychainViewModel,
    openPgpVm: OpenPgpEnrollmentViewModel,
    backStackEntry: NavBackStackEntry,
) {
    // A missing `keyId` returns before BackPage, so not even the back bar appears.
    val keyId = backStackEntry.arguments?.getString("keyId") ?: return
    BackPage(navController) {
        // The add-server and machine pages are pushed on top of this one, so popping them
        // returns here. A deleted key pops this page itself.
        KeyScreen(
            activity = activity,
            keyId = keyId,
            vm = keychainVm,
            enrollVm = openPgpVm,
            onAddServer = { kid ->
                navController.navigate(
                    NavRoutes.addServer(kid),
                )
            },
            onOpenMachine = { mid ->
                navController.navigate(
                    NavRoutes.machine(mid),
                )
            },
            onDeleted = { navController.popBackStack(); Unit },
        )
    }
}
