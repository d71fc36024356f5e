/*
 * Keeps a history entry, its label and its back callback so that either the inbox history row or
 * the history detail screen can be re-run with the same inputs.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.runtime.Composer
import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.ui.detail.restartHistoryDetail

// classId 0 restarts the inbox history row, any other value the history detail screen.
internal class HistoryRestart(
    private val entry: HistoryEntry,
    private val label: String,
    private val onBack: () -> Unit,
    private val changed: Int,
    private val classId: Int
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changedFlags: Int) {
        when (classId) {
            // Both targets take the same six arguments in the same order.
            0 -> restartHistoryRow(entry, label, onBack, changed, composer, changedFlags)
            else -> restartHistoryDetail(entry, label, onBack, changed, composer, changedFlags)
        }
    }
}
