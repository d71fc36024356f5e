/*
 * Renders the inbox requests screen as one lazy list. With no connections it shows only an empty
 * state. Otherwise pending requests come first, or a refresh footer takes their place when none
 * are pending, and earlier history follows, grouped under day headers. All data and callbacks come
 * in through the constructor, and Content must be called from inside a BoxScope.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.ui.components.SectionLabel
import com.galdarel.app.ui.theme.Dimens

internal class InboxRequestsContent(
    private val connections: List<DaemonConfig>,
    private val onConnectMachine: () -> Unit,
    private val pending: List<InboxItem>,
    private val machineLabel: (daemonId: String) -> String,
    private val levelFor: (InboxItem) -> ApprovalLevel,
    private val keyLabelFor: (InboxItem) -> String?,
    private val onOpenRequest: (requestId: String) -> Unit,
    private val failed: List<DaemonConfig>,
    private val refresh: InboxRefreshState,
    private val earlier: List<HistoryEntry>,
    private val onOpenHistory: (requestId: String) -> Unit,
) {
    @Composable
    fun BoxScope.Content() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(Dimens.lg),
        ) {
            if (connections.isEmpty()) {
                item { ConnectMachineItem(onConnectMachine)(this) }
            } else {
                if (pending.isNotEmpty()) {
                    item { SectionLabel("Pending") }
                    // Rows are keyed by requestId so they keep their identity when the list
                    // changes; requestId must be unique within pending, because lazy list keys may
                    // not repeat.
                    items(pending.size, key = { index -> pending[index].requestId }) { index ->
                        val item = pending[index]
                        val daemonLabel = machineLabel(item.daemonId)
                        val level = levelFor(item)
                        val keyLabel = keyLabelFor(item)
                        // Keyed on both the callback and the item, so the same click lambda is
                        // reused across recompositions until either of them changes.
                        val onOpen = remember(onOpenRequest, item) {
                            RequestItemOpenAction(onOpenRequest, item)
                        }
                        PendingRow(
                            item = item,
                            daemonLabel = daemonLabel,
                            level = level,
                            keyLabel = keyLabel,
                            onClick = onOpen,
                        )
                    }
                } else {
                    // The footer reporting failed connections and refresh state is shown only when
                    // nothing is pending.
                    item { EmptyRequestsState(failed, refresh)(this) }
                }

                if (earlier.isNotEmpty()) {
                    // Insert a day header whenever the day changes between consecutive entries.
                    var lastDay: String? = null
                    // Each entry is compared only with the one before it, so earlier must be
                    // ordered by createdAt to get a single header per day.
                    for (entry in earlier) {
                        val day = dayLabel(entry.createdAt)
                        if (day != lastDay) {
                            // The key adds the first entry's requestId so it stays unique if a day
                            // label comes up again; days A, B, A with ids 1, 2, 3 give the keys
                            // day-A-1, day-B-2 and day-A-3.
                            item(key = "day-$day-${entry.requestId}") { SectionLabel(day) }
                            lastDay = day
                        }
                        item(key = "h-${entry.requestId}") {
                            HistoryRequestItem(entry, machineLabel, onOpenHistory)(this)
                        }
                    }
                }
            }
        }
    }
}
