/*
 * Binds a NavHostController to one of fifteen no-argument callbacks, so a UI element can take a
 * plain Function0 as its click handler. The callbacks cover the destinations' back handlers, the
 * three bottom tab selections and the graph's open, dismiss and return actions.
 */
package com.galdarel.app.ui

import androidx.navigation.NavHostController

// Shared lambda class: classId selects which navigation callback runs.
class SignetNavGraphKtExternalSyntheticLambda5(
    val navController: NavHostController,
    val classId: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        val id = classId
        val controller = navController
        return when (id) {
            0 -> SignetNavGraphKt.onNavigate(controller)
            // Id 1 is the instance SettingsComposable remembers as its back handler, and it ends
            // in popBackStack on the captured controller.
            1 -> SettingsComposable.navigateBack(controller)
            2 -> SecondDestinationComposable.onBack(controller)
            3 -> ThirdDestinationComposable.onBack(controller)
            4 -> FifthDestinationContent.onBack(controller)
            5 -> SixthDestinationComposable.onBack(controller)
            6 -> SeventhDestinationComposable.onBack(controller)
            7 -> EighthDestinationComposable.onBack(controller)
            8 -> NinthDestinationComposable.onBack(controller)
            9 -> BottomTabBar1.onFirstTab(controller)
            10 -> BottomTabBar1.onSecondTab(controller)
            11 -> BottomTabBar1.onThirdTab(controller)
            12 -> SignetNavGraphKt.onOpen(controller)
            // Any id past 13 falls through to onReturn below.
            13 -> SignetNavGraphKt.onDismiss(controller)
            else -> SignetNavGraphKt.onReturn(controller)
        }
    }
}
