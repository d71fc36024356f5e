package com.galdarel.app.ui.detail

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * The detail screen's activity effect: while the screen is shown, leaving the activity (ON_STOP)
 * ends an approval in flight, as [DetailViewModel.cancelSigning] does.
 */
internal class DetailScreenDisposableEffect(val model: DetailViewModel, val activity: FragmentActivity) :
    (DisposableEffectScope) -> DisposableEffectResult {

    /**
     * Compose passes the DisposableEffectScope as arg.
     */
    override fun invoke(arg: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) model.cancelSigning()
        }
        activity.lifecycle.addObserver(observer)
        return Disposal(activity, observer)
    }

    /** Unregisters the detail screen's lifecycle observer from the activity. */
    private class Disposal(
        private val activity: FragmentActivity,
        private val observer: LifecycleEventObserver,
    ) : DisposableEffectResult {
        /**
         * Runs when the effect leaves composition or restarts, so the activity stops delivering events
         * to this observer.
         */
        override fun dispose() {
            activity.lifecycle.removeObserver(observer)
        }
    }
}
