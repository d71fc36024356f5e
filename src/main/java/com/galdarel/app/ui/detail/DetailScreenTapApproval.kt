/*
 * Waits for a YubiKey tap, then hands the gateway to the view model to approve. Errors go to
 * tapProblem, and the gateway is closed here only if the tap failed.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer
import java.util.concurrent.CancellationException

internal suspend fun awaitTapApproval(
    container: AppContainer,
    activity: FragmentActivity,
    vm: DetailViewModel,
    tapProblem: MutableState<String?>,
) {
    val gateway = container.createYubiKeyGateway(activity)
    // After the tap the gateway is handed to the view model and is no longer closed here.
    var handedOff = false
    try {
        gateway.waitForApprovalTap()
        handedOff = true
        vm.approveFromTap(activity, gateway)
    } catch (e: CancellationException) {
        // Rethrown so that cancellation stops the coroutine instead of showing an error.
        throw e
    } catch (e: Exception) {
        // Any failure before the tap is shown as NFC being unavailable.
        tapProblem.value = if (handedOff) e.message ?: "Couldn't approve."
            else "NFC scanning is unavailable. Tap Approve to use USB."
    } finally {
        if (!handedOff) gateway.close()
    }
}
