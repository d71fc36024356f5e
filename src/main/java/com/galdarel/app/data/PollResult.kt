package com.galdarel.app.data

/** Outcome of a single poll. */
internal sealed class PollResult {
    /** A session is available. */
    data class Done(val session: InventSession) : PollResult()
    /** Nothing available yet. */
    data object Pending : PollResult()
    /** Polling should back off. */
    data object SlowDown : PollResult()
    /** Terminal failure. */
    data class Failed(val message: String) : PollResult()
}
