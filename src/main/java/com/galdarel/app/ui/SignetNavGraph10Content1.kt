/*
 * Holds the inbox repository, container and navController for one destination's composable
 * content. When the destination composes, it renders RequestsTab with them on the composer it was
 * given.
 */
package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdarel.app.AppContainer
import com.galdarel.app.data.InboxRepository

internal class SignetNavGraph10Content1(
    private val inboxRepository: InboxRepository,
    private val container: AppContainer,
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int
  ) {
    // The scope, back stack entry and incoming changed flags go unused. RequestsTab always gets a
    // changed mask of 0.
    RequestsTab(inboxRepository, container, navController, composer, 0)
  }
}
