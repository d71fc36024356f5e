package com.galdarel.app.ui.detail

import androidx.compose.runtime.DisposableEffectResult
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleEventObserver

/** Unregisters the detail screen's lifecycle observer from the activity. */
internal class DetailScreenDisposableEffect(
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
