/*
 * A suspend block for coroutine launches that pops the navigation back stack and ignores its
 * scope.
 */
package com.galdarel.app.ui

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class PopBackStackBlock(
    private val navController: NavHostController
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    navController.popBackStack()
  }
}
