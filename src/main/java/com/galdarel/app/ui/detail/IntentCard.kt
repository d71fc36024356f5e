/*
 * The intent card of a request: the lines the native core makes of its intent (see
 * requestSummary), the machine it came from and, when the live screen checked the server, that
 * check's verdict.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.galdarel.app.data.InboxItem
import com.galdarel.app.ui.inbox.requestSummary
import com.galdarel.app.ui.theme.Dimens
import org.json.JSONObject

/** True when [intentJson] is an intent with members: the card then shows the summary line itself. */
internal fun intentCardCoversSummary(intentJson: String): Boolean =
    runCatching { JSONObject(intentJson).length() > 0 }.getOrDefault(false)

/** The card of [item]'s intent; [hostKeyCheck] is the server check's verdict, null when none ran. */
@Composable
internal fun IntentCardForItem(item: InboxItem, hostKeyCheck: String?, machine: String) {
    val summary = remember(item) { requestSummary(item) }
    val lines = (
        listOfNotNull(summary.text.takeIf { intentCardCoversSummary(item.intentJson) }) + summary.details +
            listOfNotNull(machine.takeIf { it.isNotEmpty() }?.let { "Machine: $it" }, hostKeyCheck)
        ).filter { it.isNotBlank() }
    if (lines.isEmpty()) return
    Surface(
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainer,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(Dimens.cardPadding), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            lines.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }
    }
}
