/*
 * Renders the settings screen for a navigation destination and gives it a back callback that pops
 * the nav back stack. The callback is a SignetNavGraphKtExternalSyntheticLambda5 with classId 1,
 * which calls navigateBack here, which in turn calls popBack.
 */
package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdarel.app.ui.settings.SettingsScreenKt

internal class SettingsComposable(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        // The back callback is remembered and only rebuilt when the nav controller changes.
        composer.startReplaceGroup(-1471603381)
        // changedInstance compares by reference, so a new controller object forces a new callback
        // even when it would compare equal.
        val changedInstance = composer.changedInstance(navController)
        val controller = navController
        var remembered = composer.rememberedValue()
        // Composer.Empty means nothing has been remembered in this slot yet, as on first
        // composition.
        if (changedInstance || remembered === Composer.Empty) {
            remembered = SignetNavGraphKtExternalSyntheticLambda5(controller, 1)
            composer.updateRememberedValue(remembered)
        }
        val onBackClick = remembered as Function0<*>
        // The group is closed before SettingsScreen runs, so only the remembered callback sits
        // inside it.
        composer.endReplaceGroup()
        SettingsScreenKt.SettingsScreen(onBackClick, composer, 0)
    }

    companion object {
        @JvmStatic
        fun navigateBack(controller: NavHostController): Unit {
            return popBack(controller)
        }

        private fun popBack(controller: NavHostController): Unit {
            // The Boolean result is dropped, so an empty back stack gives the caller no signal.
            controller.popBackStack()
            return Unit
        }
    }
}
