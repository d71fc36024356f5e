/*
 * Binds an AppContainer and an activity into a no-argument callback: classId 0 runs
 * ensureContainer, 1 builds a YubiKey gateway for the activity, and any other id calls
 * launchWithActivity.
 */
package com.galdarel.app.ui.detail

import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer

// Kotlin type: () -> Any?
class DetailScreenActivityLambda
    (private val container: AppContainer,
     private val activity: FragmentActivity,
     private val classId: Int,
) : Function0<Any?> {
    override operator fun invoke(): Any? {
        return when (classId) {
            0 -> ensureContainer(container, activity)
            1 -> container.createYubiKeyGateway(activity)
            else -> launchWithActivity(container, activity)
        }
    }
}
