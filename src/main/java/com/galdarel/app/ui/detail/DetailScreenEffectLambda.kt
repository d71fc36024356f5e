/*
 * Adapts disposableEffectBody to a Function1 that takes the DisposableEffectScope, passing the
 * activity and view model given at construction and returning that body's result.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.DisposableEffectScope
import androidx.fragment.app.FragmentActivity

// Kotlin type: (Any?) -> Any?
class DetailScreenEffectLambda
    (private val model: DetailViewModel,
     private val activity: FragmentActivity,
) : Function1<Any?, Any?> {
    override operator fun invoke(p: Any?): Any? {
        return disposableEffectBody(activity, model, p as DisposableEffectScope)
    }
}
