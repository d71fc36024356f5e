/*
 * Pops the navigation back stack from a coroutine, such as a LaunchedEffect.
 */
package com.galdarel.app.ui

import androidx.navigation.NavHostController

internal suspend fun popBackStackEffect(navController: NavHostController) {
    navController.popBackStack()
}
