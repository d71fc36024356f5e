/*
 * Renders the requests tab for a navigation destination by handing its three constructor-held
 * dependencies to RequestsTab. It ignores the animation scope, the back stack entry and the
 * incoming changed flags.
 */
package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdarel.app.AppContainer
import com.galdarel.app.data.InboxRepository

internal class RequestsComposable(
    private val inboxRepository: InboxRepository,
    private val container: AppContainer,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        // The flag word is built only from AppContainer's stability value shifted left by 3, so
        // the incoming changed argument is never forwarded.
        SignetNavGraphKt.RequestsTab(inboxRepository, container, navController, composer, AppContainer.`$stable` shl 3)
    }
}
