package com.galdarel.app.ui.detail

import androidx.compose.runtime.DisposableEffectScope
import androidx.fragment.app.FragmentActivity

class DetailScreenDisposableEffect(val model: DetailViewModel, val activity: FragmentActivity) : (Any?) -> Any? {

    /**
     * Compose passes the DisposableEffectScope as arg; any other type throws ClassCastException.
     */
    override fun invoke(arg: Any?): Any? {
        return registerActivityEffect(activity, model, arg as DisposableEffectScope)
    }
}
