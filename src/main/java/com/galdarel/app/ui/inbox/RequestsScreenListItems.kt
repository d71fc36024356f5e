/*
 * Builds the requests screen's lazy list content by handing every captured list, callback and the
 * refresh state to requestsScreenItems, along with the LazyListScope it is invoked on.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.lazy.LazyListScope
import com.galdarel.app.data.InboxRefreshState

internal class RequestsScreenListItems(
    private val machines: List<*>,
    private val onConnectMachine: () -> Unit,
    private val requests: List<*>,
    private val machineLabel: Function1<*, *>,
    private val onOpenRequest: Function1<*, *>,
    private val onApprove: Function1<*, *>,
    private val onDeny: Function1<*, *>,
    private val history: List<*>,
    private val refresh: InboxRefreshState,
    private val failed: List<*>,
    private val onOpenHistory: Function1<*, *>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // The argument order differs from the constructor order: history moves up beside the other
        // lists and failed comes before refresh, so a new parameter must be placed to match
        // requestsScreenItems, not this class.
        requestsScreenItems(
            machines,
            requests,
            history,
            onConnectMachine,
            machineLabel,
            onOpenRequest,
            onApprove,
            onDeny,
            failed,
            refresh,
            onOpenHistory,
            scope
        )
    }
}
