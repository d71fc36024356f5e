/*
 * Holds the inbox screen's lists, refresh state and callbacks so they can be passed as one
 * LazyListScope extension lambda, and invoking it hands them all to requestsScreenContent.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.lazy.LazyListScope
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRefreshState

internal class RequestsScreenListContent(
  private val pending: List<InboxItem>,
  private val onRefresh: () -> Unit,
  private val history: List<HistoryEntry>,
  private val onOpenRequest: (String) -> Unit,
  private val onApprove: (String) -> Unit,
  private val onDeny: (String) -> Unit,
  private val machineLabel: (String) -> String,
  private val failed: List<DaemonConfig>,
  private val state: InboxRefreshState,
  private val daemons: List<DaemonConfig>,
) : LazyListScope.() -> Unit {
  /**
   * The arguments go in positionally, in a different order from the constructor, with the receiver
   * scope last, so this order must match requestsScreenContent's parameters.
   */
  override fun invoke(p: LazyListScope) = requestsScreenContent(pending,history,failed,onRefresh,onOpenRequest,onApprove,onDeny,machineLabel,daemons,state,p)
}
