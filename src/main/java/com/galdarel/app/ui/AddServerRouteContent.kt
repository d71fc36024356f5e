/*
 * Reads the optional keyId navigation argument and gives it to the add-server flow as a
 * preselected key. When the flow reports it is done, one back-stack entry is popped.
 */
package com.galdarel.app.ui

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
@Composable
internal fun AddServerRoute(
    activity: FragmentActivity,
    keychainVm: KeychainViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // A missing argument stays null instead of returning early, so the flow still opens with no
    // key preselected.
    val keyId = backStackEntry.arguments?.getString("keyId")
    AddServerFlow(
        activity = activity,
        keychainVm = keychainVm,
        preselectedKeyId = keyId,
        onDone = { navController.popBackStack(); Unit },
    )
}
