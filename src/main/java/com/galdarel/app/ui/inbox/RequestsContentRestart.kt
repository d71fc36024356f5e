/*
 * Holds the arguments of an inbox requests composable so Compose can call it again on
 * recomposition, supplying only the composer and the new change flags at that time.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.runtime.Composer
import com.galdarel.app.data.InboxRefreshState

// classId picks which of the two captured restart calls this instance forwards to.
internal class RequestsContentRestart(
    private val failed: List<*>,
    private val refresh: InboxRefreshState,
    private val items: List<*>,
    private val onConnectMachine: () -> Unit,
    private val changed: Int,
    private val classId: Int
) : (Composer, Int) -> Unit {

    /**
     * Captured values are forwarded in a fixed order, and both the stored changed value and the
     * incoming flags pass through untouched.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        when (classId) {
            0 -> restartRequestsContent(failed, refresh, items, onConnectMachine, changed, composer, changedFlags)
            else -> restartRequestsSummary(failed, refresh, items, onConnectMachine, changed, composer, changedFlags)
        }
    }
}
