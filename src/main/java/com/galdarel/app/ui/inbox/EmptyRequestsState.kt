/*
 * Picks an empty-inbox title and an optional detail line from the failed machine list and the
 * refresh state. It then draws them with the requests icon as a full-width EmptyState, padded
 * vertically by xxl.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.ui.components.EmptyState
import com.galdarel.app.ui.components.SignetIcons
import com.galdarel.app.ui.theme.Dimens

internal class EmptyRequestsState(
    private val failed: List<DaemonConfig>,
    private val refresh: InboxRefreshState
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Failed machines win over the first check, which wins over the plain empty inbox.
        val title = if (!failed.isEmpty()) "Couldn't check every machine" else if (refresh.checkedAt == null) "Checking your machines" else "0 active requests"
        // Only failures get a detail line, naming the machines that failed; the checking and
        // zero-request states pass null and show a title alone. For example, one failed machine
        // with checkedAt already set still shows the failure title and this hint.
        val detail = if (!failed.isEmpty()) "Requests from ${failed.joinToString(", ") { it.label }} may be missing. Pull down to try again." else null
        EmptyState(
            title,
            detail,
            Modifier.fillMaxWidth().padding(vertical = Dimens.xxl),
            SignetIcons.Requests
        )
    }
}
