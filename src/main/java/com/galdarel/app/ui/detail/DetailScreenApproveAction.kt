package com.galdarel.app.ui.detail

import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer

/**
 * A zero-argument action over a view model, activity and container: invoking it calls
 * approveRequest when kind is 0 and DetailScreenBody.approve for any other kind, returning that
 * result.
 */
class DetailScreenApproveAction(
    val model: DetailViewModel,
    val activity: FragmentActivity,
    val container: AppContainer,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> approveRequest(model, activity, container)
            else -> DetailScreenBody.approve(model, activity, container)
        }
    }
}
