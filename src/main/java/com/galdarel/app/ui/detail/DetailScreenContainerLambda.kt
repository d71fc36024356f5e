/*
 * Binds a view model, an activity and an AppContainer into a no-argument callback; classId 0 runs
 * fetchContainerDetails and any other id launchWithContainer, each given all three in the same
 * order.
 */
package com.galdarel.app.ui.detail

import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer

// Kotlin types: () -> Any?
class DetailScreenContainerLambda
    (private val model: DetailViewModel,
     private val activity: FragmentActivity,
     private val container: AppContainer,
     private val classId: Int,
) : Function0<Any?> {
    override operator fun invoke(): Any? {
        return when (classId) {
            0 -> fetchContainerDetails(model, activity, container)
            else -> launchWithContainer(model, activity, container)
        }
    }
}
