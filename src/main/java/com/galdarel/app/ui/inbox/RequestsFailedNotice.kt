package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.ui.components.EmptyState
import com.galdarel.app.ui.theme.Dimens

internal class RequestsFailedNotice(
  private val failed: List<DaemonConfig>,
  private val refresh: InboxRefreshState,
) : @Composable LazyItemScope.() -> Unit {
  @Composable
  override fun invoke(p: LazyItemScope) {
    EmptyState(
  headline = if (failed.isNotEmpty()) "Couldn't check every machine" else if (refresh.checkedAt == null) "Checking your machines" else "Nothing needs your approval",
  message = if (failed.isNotEmpty()) "Requests from ${failed.joinToString(", ") { it.label }} may be missing. Pull down to try again." else "New requests will appear here and as notifications.",
  modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.xxl),
)
  }
}
