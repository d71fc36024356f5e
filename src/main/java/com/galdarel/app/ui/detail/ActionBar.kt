/*
 * Draws the bottom decision bar of a request: deny and approve at equal width, plus, when extra
 * decision options are given, an arrow that opens them in a dropdown. DecisionOption pairs a menu
 * label with its click callback. ALLOW_AGAIN_DURATIONS gives each "allow again" length in seconds
 * (900, 3600 and 28800). The dropdown's open flag is local to the bar, and the same state object
 * is handed to the menu items.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.ui.theme.Dimens

/** One more way to decide, offered in the approve button's menu. */
internal data class DecisionOption(val label: String, val onClick: () -> Unit)

/** How long "approve and allow again" may last: a label and the grant's length in seconds. */
internal val ALLOW_AGAIN_DURATIONS: List<Pair<String, Int>> = listOf(
    "15 minutes" to 15 * 60,
    "1 hour" to 60 * 60,
    "8 hours" to 8 * 60 * 60,
)

/**
 * Deny and approve for a ready request. Approve names [approvalLevel]; a refused request can't be
 * approved. [allowOptions], when any, open from the arrow beside approve.
 */
@Composable
internal fun ActionBar(
    signingBackend: SigningBackendChoice,
    approvalLevel: ApprovalLevel,
    onApprove: () -> Unit,
    onDeny: () -> Unit,
    allowOptions: List<DecisionOption> = emptyList(),
) {
    Surface(tonalElevation = 3.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.lg),
            horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons have weight 1f and the arrow has none, so the arrow takes its natural
            // width first and deny and approve split what is left evenly.
            OutlinedButton(onClick = onDeny, modifier = Modifier.weight(1f).height(Dimens.actionButtonHeight)) {
                DetailDenyButtonContent()
            }
            // Approve is disabled only for RefusedRequest. Other backends, RefusedNotGranted and
            // NoKeyAvailable included, leave it enabled.
            Button(
                onClick = onApprove,
                enabled = signingBackend !is SigningBackendChoice.RefusedRequest,
                modifier = Modifier.weight(1f).height(Dimens.actionButtonHeight),
            ) {
                // The label is built from approvalLevel and then applied inside the button's row
                // scope.
                ActionBarButtonContent(approvalLevel)(this)
            }
            if (allowOptions.isNotEmpty()) {
                // The flag starts closed. Because it sits inside the if, it leaves composition
                // when allowOptions becomes empty and starts closed again when options return.
                val expanded = remember { mutableStateOf(false) }
                Box {
                    IconButton(onClick = { expanded.value = true }) {
                        Icon(Icons.Filled.ArrowDropDown, contentDescription = "More ways to approve")
                    }
                    // A tap outside the menu or a back press calls onDismissRequest, which closes
                    // it.
                    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                        // The items get the same expanded state that the arrow sets, so they can
                        // read and change whether the menu is open.
                        SplitDecisionMenuItems(allowOptions, expanded)(this)
                    }
                }
            }
        }
    }
}
