package com.galdarel.app.ui.detail

import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer

/**
 * A zero-argument action over a container and activity: kind 0 runs runContainerAction, kind 1
 * runs DetailScreenEffect.start, and any other kind runs DetailScreenBody.start, returning the
 * result.
 */
class DetailScreenContainerAction(
    val container: AppContainer,
    val activity: FragmentActivity,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> runContainerAction(container, activity)
            1 -> DetailScreenEffect.start(container, activity)
            else -> DetailScreenBody.start(container, activity)
        }
    }
}
