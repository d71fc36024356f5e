package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import com.galdarel.app.ui.keychain.KeysScreen
import com.galdarel.app.ui.keychain.KeychainViewModel

/**
 * The keys tab: the key list, opening a key's page or the add-server flow.
 */
@Composable
internal fun KeysRoute(
    activity: FragmentActivity,
    keychainVm: KeychainViewModel,
    navController: NavHostController,
) {
    // The callbacks are reused across recompositions unless navController changes identity.
    val onKeyClick = remember(navController) {
        { keyId: String -> navController.navigate(NavRoutes.key(keyId)) }
    }
    val onAddServer = remember(navController) {
        { navController.navigate(NavRoutes.addServer()) }
    }
    KeysScreen(activity, keychainVm, onKeyClick, onAddServer)
}
