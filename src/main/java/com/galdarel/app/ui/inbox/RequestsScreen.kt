/*
 * The Requests tab: a title with the settings button, then, under pull to refresh, the pending
 * requests of every paired machine and the history grouped by day (InboxRequestsContent). Also the
 * two rows it draws and the day and time labels that history uses.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.hasNoDeadline
import com.galdarel.app.ui.components.ListAction
import com.galdarel.app.ui.components.ListRow
import com.galdarel.app.ui.components.StatusPill
import com.galdarel.app.ui.detail.statusOf
import com.galdarel.app.ui.theme.Dimens
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/**
 * The Requests tab. [items] is the whole inbox, newest first; only its pending requests are listed,
 * above [history]. [refreshState] names the machines whose last check failed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RequestsScreen(
    items: List<InboxItem>,
    history: List<HistoryEntry>,
    connections: List<DaemonConfig>,
    refreshState: InboxRefreshState,
    daemonLabel: (String) -> String,
    approvalLevelFor: (InboxItem) -> ApprovalLevel,
    yubiKeyLabelFor: (InboxItem) -> String?,
    onRefresh: () -> Unit,
    onOpen: (String) -> Unit,
    onOpenHistory: (String) -> Unit,
    onPair: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenDevices: () -> Unit,
) {
    val pending = items.filter { it.state == InboxState.Pending }
    val failed = connections.filter { it.id in refreshState.failedConnections }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = Dimens.gutter, end = Dimens.sm, top = Dimens.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Requests", style = MaterialTheme.typography.headlineMedium, modifier = Modifier.weight(1f))
            IconButton(onClick = onOpenSettings) { Icon(Icons.Filled.Settings, contentDescription = "Settings") }
        }
        if (connections.isNotEmpty()) {
            ListAction(if (connections.size == 1) "From 1 machine" else "From ${connections.size} machines", onOpenDevices)
        }
        PullToRefreshBox(isRefreshing = refreshState.refreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            with(
                InboxRequestsContent(
                    connections, onPair, pending, daemonLabel, approvalLevelFor, yubiKeyLabelFor, onOpen,
                    failed, refreshState, history, onOpenHistory,
                ),
            ) { Content() }
        }
    }
}

/** A pending request: its summary, the machine that sent it, the time left and how it is approved. */
@Composable
internal fun PendingRow(
    item: InboxItem,
    daemonLabel: String,
    level: ApprovalLevel,
    keyLabel: String?,
    onClick: () -> Unit,
) {
    val summary = remember(item) { requestSummary(item) }
    // Ticks once a second so the time left counts down.
    val now by produceState(Instant.now()) {
        while (true) {
            delay(1_000)
            value = Instant.now()
        }
    }
    val approval = when (level) {
        ApprovalLevel.Tap -> "Tap"
        ApprovalLevel.Fingerprint -> "Fingerprint"
        ApprovalLevel.YubiKey -> listOfNotNull("YubiKey", keyLabel).joinToString(" ")
    }
    val meta = listOf(daemonLabel, timeLeft(item, now), approval).filter { it.isNotEmpty() }.joinToString(" · ")
    ListRow(
        title = summary.title,
        subtitle = listOf(summary.text, meta).filter { it.isNotEmpty() }.joinToString("\n"),
        onClick = onClick,
    )
}

/** A settled request: its summary, machine and time, and how it ended. */
@Composable
internal fun HistoryRow(entry: HistoryEntry, label: String, onClick: () -> Unit) {
    val summary = remember(entry) { requestSummary(entry) }
    ListRow(
        title = summary.title,
        subtitle = listOf(label, timeLabel(entry.createdAt)).filter { it.isNotEmpty() }.joinToString(" · "),
        onClick = onClick,
        trailing = { StatusPill(statusOf(entry.outcome)) },
    )
}

/** "12 min left", "40 s left", or "No deadline"; empty when the expiry can't be read. */
private fun timeLeft(item: InboxItem, now: Instant): String {
    if (item.hasNoDeadline()) return "No deadline"
    val seconds = runCatching { Duration.between(now, Instant.parse(item.expiresAt)).seconds }.getOrNull() ?: return ""
    return when {
        seconds <= 0 -> "Expired"
        seconds < 60 -> "$seconds s left"
        seconds < 3600 -> "${seconds / 60} min left"
        else -> "${seconds / 3600} h left"
    }
}

/**
 * The day heading of a history entry created at [createdAt] (an ISO instant): "Earlier today",
 * "Yesterday", or the date. "Earlier" when the time can't be read.
 */
fun dayLabel(createdAt: String): String {
    val day = runCatching { Instant.parse(createdAt).atZone(ZoneId.systemDefault()).toLocalDate() }.getOrNull()
        ?: return "Earlier"
    val today = LocalDate.now()
    return when {
        day == today -> "Earlier today"
        day == today.minusDays(1) -> "Yesterday"
        day.year == today.year -> day.format(DateTimeFormatter.ofPattern("EEE d MMM"))
        else -> day.format(DateTimeFormatter.ofPattern("d MMM yyyy"))
    }
}

/** The local time of [createdAt] (an ISO instant) as "HH:mm"; empty when it can't be read. */
fun timeLabel(createdAt: String): String = runCatching {
    Instant.parse(createdAt).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
}.getOrDefault("")
