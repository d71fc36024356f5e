package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.ui.theme.Dimens

@Composable
private fun requestListBox(
    connections: List<DaemonConfig>,
    onConnectMachine: () -> Unit,
    pending: List<InboxItem>,
    machineLabel: (String) -> String,
    levelFor: (InboxItem) -> ApprovalLevel,
    keyLabelFor: (InboxItem) -> String,
    onOpenRequest: (InboxItem) -> Unit,
    failed: List<DaemonConfig>,
    refresh: InboxRefreshState,
    showOnly: List<HistoryEntry>,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.lg),
    ) {
        layoutRequestList(this, connections, onConnectMachine, pending, machineLabel, levelFor, keyLabelFor, onOpenRequest, failed, refresh, showOnly)
    }
}

private fun layoutRequestList(
    mobileScope: LazyListScope,
    connections: List<DaemonConfig>,
    onConnectMachine: () -> Unit,
    pending: List<InboxItem>,
    machineLabel: (String) -> String,
    levelFor: (InboxItem) -> ApprovalLevel,
    keyLabelFor: (InboxItem) -> String,
    onOpenRequest: (InboxItem) -> Unit,
    failed: List<DaemonConfig>,
    refresh: InboxRefreshState,
    showOnly: List<HistoryEntry>,
) {
    if (connections.isEmpty()) {
        mobileScope.item {
            emptyConnectionsContent(onConnectMachine)
        }
        // With no connections, the pending and history sections are skipped entirely.
        return
    }
    if (pending.isNotEmpty()) {
        mobileScope.item {
            pendingHeaderContent()
        }
        // Keying by requestId lets rows keep their state when the list changes; two pending items
        // with the same requestId would be duplicate keys.
        mobileScope.items(pending.size, { requestIdOf(pending[it]) }) { idx ->
            val item = pending[idx]
            PendingRow(
                item = item,
                machineName = machineLabel(item.daemonId),
                level = levelFor(item),
                keyLabel = keyLabelFor(item),
                onOpen = { onOpenRequest(item) },
            )
        }
    } else {
        mobileScope.item {
            noPendingContent(failed, refresh)
        }
    }
    if (showOnly.isEmpty()) return
    // A day header is emitted whenever the day changes between consecutive entries.
    var lastDay: String? = null
    for (entry in showOnly) {
        val day = dayLabel(entry.createdAt)
        // Headers mark runs, so unsorted entries repeat a day header.
        if (day != lastDay) {
            lastDay = day
            // The first entry's requestId makes this key unique when the same day label appears in
            // two separate runs, since LazyColumn rejects duplicate keys.
            mobileScope.item(key = "day-$day-${entry.requestId}") {
                dayHeaderContent(day)
            }
        }
        // The "h-" prefix keeps history keys apart from pending keys, which are the bare
        // requestId.
        mobileScope.item(key = "h-${entry.requestId}") {
            historyEntryContent(entry, machineLabel)
        }
    }
}

private fun requestIdOf(item: InboxItem): String = item.requestId
