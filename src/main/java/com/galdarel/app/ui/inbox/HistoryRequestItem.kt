/*
 * Resolves a history entry's machine label from its daemonId and renders a HistoryRow whose click
 * passes the entry's requestId to onOpenHistory.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galdarel.app.data.HistoryEntry

internal class HistoryRequestItem(
    private val entry: HistoryEntry,
    private val machineLabel: (String) -> String,
    private val onOpenHistory: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val label = machineLabel(entry.daemonId)
        HistoryRow(entry, label, { onOpenHistory(entry.requestId) })
    }
}
