package com.galdarel.app.data

/**
 * One line of the history sheet, copied off the [InboxItem] when the request settles.
 *
 * [contextJson]/[intentJson] are kept as raw JSON strings. Empty string = the
 * request had none.
 */
data class HistoryEntry(
    val requestId: String,
    val category: String,
    val title: String,
    val body: String,
    val daemonId: String,
    val outcome: HistoryOutcome,
    /** When the *request* was created (matches InboxItem.createdAt). */
    val createdAt: String,
    val intentJson: String = "",
    val contextJson: String = "",
    /** When this outcome was recorded (the sheet's ordering anchor); empty until stamped. */
    val closedAt: String = "",
    /** The allowance in minutes the decision granted; 0 when none. */
    val allowedMinutes: Int = 0,
)
