/*
 * Binds a NavHostController to one of seven string-taking callbacks. A caller that hands over a
 * route or identifier string runs the chosen destination's navigate, open or select handler with
 * that controller.
 */
package com.galdarel.app.ui

import androidx.navigation.NavHostController

// Shared lambda class: classId selects which route callback runs.
class SignetNavGraphKtExternalSyntheticLambda3(
    val navController: NavHostController,
    val classId: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val id = classId
        val controller = navController
        // p1 is cast to a nullable String, so a null argument reaches the handler unchanged.
        val text = p1 as String?
        return when (id) {
            0 -> SignetNavGraphKt.navigateToRoute(controller, text)
            1 -> SecondDestinationComposable.onNavigate(controller, text)
            2 -> ThirdDestinationComposable.onNavigate(controller, text)
            3 -> FourthDestinationContent.onNavigate(controller, text)
            4 -> FifthDestinationContent.onOpen(controller, text)
            // Ids 0 through 5 are explicit, while 6 and every other value fall through to
            // openRoute.
            5 -> FifthDestinationContent.onSelect(controller, text)
            else -> SignetNavGraphKt.openRoute(controller, text)
        }
    }
}
