package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState

/**
 * Kind 0 resets the MutableState held in target, and any other kind dismisses through the
 * DetailViewModel held in target.
 */
class DetailScreenDismissAction(val kind: Int, val target: Any?) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> resetState(target as MutableState<*>)
            else -> dismissRequest(target as DetailViewModel)
        }
    }
}
