/*
 * Renders the inbox's first-run prompt as a padded column holding a title, pairing instructions
 * and a primary button that calls the stored onConnectMachine callback.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galdarel.app.ui.components.PrimaryAction
import com.galdarel.app.ui.theme.Dimens

// Inbox item shown when no machine has been paired yet.
internal class ConnectMachineItem(private val onConnectMachine: () -> Unit) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
            horizontalAlignment = Alignment.Start
        ) {
            // The spacer is xl tall, and spacedBy(md) adds md after it, so the title starts gutter
            // + xl + md below the column's top edge.
            Spacer(Modifier.padding(top = Dimens.xl))
            Text("Connect your first machine", style = MaterialTheme.typography.titleLarge)
            // onSurfaceVariant makes the instructions read as secondary to the title.
            Text(
                "On your computer, run signet pair device and scan the code it shows. Requests from that machine will appear here.",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The callback is passed as is, so what tapping does is decided entirely by the
            // caller.
            PrimaryAction("Connect a machine", onConnectMachine)
        }
    }
}
