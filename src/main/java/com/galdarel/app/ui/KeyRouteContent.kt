package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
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
internal class KeyRouteContent(
    private val navController: NavHostController,
    private val activity: FragmentActivity,
    private val keychainVm: KeychainViewModel,
    private val openPgpVm: OpenPgpEnrollmentViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing `keyId` returns before BackPage, so not even the back bar appears.
        val keyId = entry.arguments?.getString("keyId") ?: return
        BackPage(navController) {
            // The add-server and machine pages are pushed on top of this one, so popping them
            // returns here. onBack pops this page itself.
            KeyScreen(
                activity = activity,
                keyId = keyId,
                vm = keychainVm,
                openPgpVm = openPgpVm,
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
                onBack = { navController.popBackStack(); Unit },
            )
        }
    }
}
