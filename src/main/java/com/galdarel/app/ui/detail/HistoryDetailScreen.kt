/*
 * Renders a resolved request from history as a read-only detail screen. The entry is turned into a
 * display-only InboxItem in the Resolved state, with its live-signing fields left blank, so the
 * shared requestDetailLine and IntentCardForItem helpers draw it the same way the live screen
 * does. The outcome sets the status pill. The machine and creation time form a metadata line, and
 * a positive allowedMinutes adds a note about the remembered grant. When intentCardCoversSummary
 * reports that the card already shows the summary, the detail line and body text are left out so
 * they are not repeated.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.data.HistoryOutcome
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxState
import com.galdarel.app.ui.components.MonoBox
import com.galdarel.app.ui.components.RequestStatus
import com.galdarel.app.ui.components.SignetTopAppBar
import com.galdarel.app.ui.components.StatusPill
import com.galdarel.app.ui.inbox.dayLabel
import com.galdarel.app.ui.inbox.headlineFor
import com.galdarel.app.ui.inbox.requestDetailLine
import com.galdarel.app.ui.inbox.timeLabel
import com.galdarel.app.ui.theme.Dimens

/**
 * Read-only view of a resolved request, built from a `HistoryEntry`. Shows a status pill, the headline and the same intent card as the
 * live detail screen (via [IntentCardForItem]) over a display-only `InboxItem`. No approve/decline controls.
 */
@Composable
fun HistoryDetailScreen(entry: HistoryEntry, machine: String, onNavigateBack: () -> Unit) {
  val item = entry.asInboxItem()
  // Computed once from the raw intent JSON. It suppresses both the detail line and the body below,
  // because the intent card renders that summary itself.
  val coversSummary = intentCardCoversSummary(entry.intentJson)
  Scaffold(
      topBar = { SignetTopAppBar("", onNavigateBack) },
  ) { padding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.gutter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      StatusPill(statusOf(entry.outcome))
      Spacer(Modifier.height(Dimens.sm))
      Text(
          text = headlineFor(entry.category, entry.title),
          style = MaterialTheme.typography.headlineSmall,
          color = MaterialTheme.colorScheme.onSurface,
      )
      val detailLine = requestDetailLine(item)
      if (detailLine.isNotEmpty() && !coversSummary) {
        Spacer(Modifier.height(Dimens.md))
        MonoBox(text = detailLine, copyable = false)
      }
      Spacer(Modifier.height(Dimens.xs))
      // Joins "From <machine>" and the when label with a middle dot, dropping either part when it
      // is empty. For example, an empty machine gives just "<day>, <time>", and if both parts are
      // empty the Text shows an empty string.
      val meta = listOf(machine.takeIf { it.isNotEmpty() }?.let { "From $it" }, whenLabel(entry.createdAt))
          .filterNotNull().filter { it.isNotEmpty() }.joinToString(" · ")
      Text(meta, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
      RequesterNoteBlock(entry.contextJson)
      // Say what a "remember" grant does going forward.
      if (entry.allowedMinutes > 0) {
        Spacer(Modifier.height(Dimens.xs))
        Text(
            "Allowed again without asking for ${durationLabel(entry.allowedMinutes)}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
      if (entry.body.isNotEmpty() && !coversSummary) {
        Spacer(Modifier.height(Dimens.sm))
        Text(entry.body, style = MaterialTheme.typography.bodyLarge)
      }
      // The same intent card the live request screen renders, just without approve/decline controls.
      Spacer(Modifier.height(Dimens.lg))
      IntentCardForItem(item, null, machine = machine)
      Spacer(Modifier.height(Dimens.xl))
    }
  }
}

/** Display-only [InboxItem] for a history row, marked resolved so it renders read-only. */
private fun HistoryEntry.asInboxItem(): InboxItem = InboxItem(
    requestId = requestId, category = category, title = title, body = body,
    intentJson = intentJson, contextJson = contextJson.ifEmpty { "{}" },
    requiredKeyRefJson = "", signPayloadJson = "", challenge = "", expiresAt = "", callbackUrl = "",
    hmacToken = "", state = InboxState.Resolved, createdAt = createdAt, daemonId = daemonId,
)

/** Human description of a minute count, e.g. 120 -> "2 hours", 45 -> "45 minutes". */
internal fun durationLabel(minutes: Int): String = when {
  // Any count that is not a whole number of hours stays in minutes, so 90 gives "90 minutes".
  // Exactly 60 is singled out for the singular, 120 gives "2 hours", and 0 falls through to "0
  // hours".
  minutes % 60 != 0 -> "$minutes minutes"
  minutes == 60 -> "1 hour"
  else -> "${minutes / 60} hours"
}

/**
 * The when is used as an expression, so it must be exhaustive and a new HistoryOutcome fails to
 * compile until mapped. Withdrawn is shown with the Cancelled status.
 */
internal fun statusOf(outcome: HistoryOutcome): RequestStatus = when (outcome) {
  HistoryOutcome.Approved -> RequestStatus.Approved
  HistoryOutcome.Denied -> RequestStatus.Denied
  HistoryOutcome.Expired -> RequestStatus.Expired
  HistoryOutcome.Withdrawn -> RequestStatus.Cancelled
  HistoryOutcome.Closed -> RequestStatus.Closed
}

/**
 * [createdAt] as "<day>, <time>", with any "Earlier " prefix dropped from the day word. Empty when there is no time to show.
 */
private fun whenLabel(createdAt: String): String {
  val time = timeLabel(createdAt)
  // When timeLabel yields nothing, the whole label is empty, so the meta line's filter drops it
  // rather than showing a day with no time.
  if (time.isEmpty()) return ""
  return "${dayLabel(createdAt).removePrefix("Earlier ")}, $time"
}
