package com.galdarel.app.ui.inbox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galdarel.app.data.HistoryEntry

internal class RequestsHistoryRow(
  private val entry: HistoryEntry,
  private val machineLabel: (String) -> String,
) : @Composable LazyItemScope.() -> Unit {
  @Composable
  override fun invoke(p: LazyItemScope) {
    // machineLabel is called with daemonId on every recomposition; the result is not cached in
    // this row.
    HistoryRow(entry,machineLabel(entry.daemonId))
  }
}
