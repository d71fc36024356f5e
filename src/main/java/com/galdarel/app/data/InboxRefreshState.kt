/*
 * Snapshot of the inbox refresh status. The defaults mean idle, never checked, with no failed
 * connections.
 */
package com.galdarel.app.data

import java.time.Instant

data class InboxRefreshState(
    val refreshing: Boolean = false,
    val checkedAt: Instant? = null,
    val failedConnections: Set<String> = emptySet(),
)
