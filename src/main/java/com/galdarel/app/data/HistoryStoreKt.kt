/*
 * Turns a settled InboxItem into history. The outcome is derived from the item's state, and the
 * request fields are copied alongside that outcome and an optional allowance in minutes.
 */
@file:JvmName("HistoryStoreKt")

package com.galdarel.app.data

/** How a settled inbox item closed out; null while still active (not history). */
fun InboxItem.historyOutcome(): HistoryOutcome? = when (state) {
    InboxState.Pending, InboxState.Sent -> null
    InboxState.Resolved -> HistoryOutcome.Closed
    InboxState.Cancelled -> HistoryOutcome.Withdrawn
    // TimedOut and Expired collapse to one outcome, so history can't tell them apart.
    InboxState.TimedOut, InboxState.Expired -> HistoryOutcome.Expired
}

/**
 * Snapshot a settled inbox item into persistable history — the request envelope
 * plus its outcome/duration; [HistoryEntry.closedAt] is left empty so that
 * [HistoryStore.record] stamps it.
 */
fun InboxItem.toHistoryEntry(
    outcome: HistoryOutcome,
    allowedMinutes: Int = 0,
): HistoryEntry = HistoryEntry(
    requestId = requestId,
    category = category,
    title = title,
    body = body,
    daemonId = daemonId,
    outcome = outcome,
    createdAt = createdAt,
    intentJson = intentJson,
    contextJson = contextJson,
    allowedMinutes = allowedMinutes,
)
