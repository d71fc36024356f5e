package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galdarel.app.ui.components.PrimaryAction
import com.galdarel.app.ui.theme.Dimens

/**
 * This is the list item shown to prompt pairing a machine; its button only forwards to
 * onConnectMachine.
 */
internal class RequestsConnectMachineContent(
  private val onConnectMachine: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
  @Composable
  override fun invoke(p: LazyItemScope) {
    Column(
  modifier = Modifier.padding(Dimens.gutter),
  verticalArrangement = Arrangement.spacedBy(Dimens.md),
) {
  // A Spacer sized only by padding takes xl of height. With spacedBy it leaves gutter plus xl plus
  // md above the title.
  Spacer(Modifier.padding(top = Dimens.xl))
  Text(
    "Connect your first machine",
    style = MaterialTheme.typography.titleLarge,
  )
  Text(
    "On your computer, run signet-cli pair device and scan the code it shows. Requests from that machine will appear here.",
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
  PrimaryAction("Connect a machine", onConnectMachine)
}
  }
}
