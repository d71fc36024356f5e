package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.servers.AddServerFlow

/**
 * The add-server route body. The optional `keyId` argument
 * preselects a key in the flow.
 */
internal class AddServerRouteContent(
    private val activity: FragmentActivity,
    private val keychainVm: KeychainViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // With no elvis, a null `keyId` is passed through: the flow still renders, with no key
        // preselected.
        val keyId = entry.arguments?.getString("keyId")
        // onDone pops this route. The trailing Unit discards popBackStack's Boolean result.
        AddServerFlow(
            activity = activity,
            vm = keychainVm,
            preselectKeyId = keyId,
            onDone = { navController.popBackStack(); Unit },
        )
    }
}
