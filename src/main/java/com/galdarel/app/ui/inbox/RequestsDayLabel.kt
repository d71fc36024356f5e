package com.galdarel.app.ui.inbox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galdarel.app.ui.components.SectionLabel

internal class RequestsDayLabel(
  private val day: String,
) : @Composable LazyItemScope.() -> Unit {
  @Composable
  override fun invoke(p: LazyItemScope) {
    // day is shown verbatim; no date formatting happens here.
    SectionLabel(day)
  }
}
