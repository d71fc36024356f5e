/*
 * Renders the add-server flow as a navigation destination. It reads an optional key id from the
 * back-stack entry and pops the stack when the flow goes back.
 */
package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.servers.AddServerFlow

internal class AddServerDestination(
    private val activity: FragmentActivity,
    private val keychainVm: KeychainViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // initialKeyId is null when the entry has no arguments or no keyId, so the flow must cope
        // with starting without a key; scope is not read.
        AddServerFlow(
            activity = activity,
            keychainVm = keychainVm,
            initialKeyId = backStackEntry.arguments?.getString("keyId"),
            onBack = { navController.popBackStack() },
        )
    }
}
