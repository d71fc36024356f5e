/*
 * Binds the key screen to app navigation. It holds the activity, the key id and the two view
 * models, and when invoked it renders KeyScreen. Its callbacks push the add-server or machine
 * route, or pop the back stack.
 */
package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController

import com.galdarel.app.ui.keychain.KeyScreen
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.keychain.OpenPgpEnrollmentViewModel

internal class KeyScreenDestination(
    private val activity: FragmentActivity,
    private val keyId: String,
    private val keychainVm: KeychainViewModel,
    private val openPgpVm: OpenPgpEnrollmentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke() {
        // The value KeyScreen passes to onAddServer or onMachine goes straight into the matching
        // NavRoutes builder, so the target route is built from whatever KeyScreen hands back.
        KeyScreen(
            activity = activity,
            keyId = keyId,
            keychainVm = keychainVm,
            openPgpVm = openPgpVm,
            onAddServer = { navController.navigate(NavRoutes.addServer(it)) },
            onMachine = { navController.navigate(NavRoutes.machine(it)) },
            onBack = { navController.popBackStack() },
        )
    }
}
