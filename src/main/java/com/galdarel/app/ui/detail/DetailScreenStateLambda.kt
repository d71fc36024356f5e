/*
 * Wraps one stored value into a no-argument callback: ids 0 to 3 act on a MutableState of the
 * matching type, and any other id refreshes the detail view model.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState

// Kotlin type: () -> Any?
class DetailScreenStateLambda
    (private val classId: Int,
     private val value: Any?,
) : Function0<Any?> {
    override operator fun invoke(): Any? {
        return when (classId) {
            0 -> clearError(value as MutableState<String?>)
            1 -> resetState(value as MutableState<RefreshState>)
            2 -> markHandled(value as MutableState<Boolean>)
            3 -> toggleDialog(value as MutableState<Boolean>)
            else -> refreshDetail(value as DetailViewModel)
        }
    }
}
