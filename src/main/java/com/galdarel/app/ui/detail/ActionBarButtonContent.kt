/*
 * Renders the inside of the approve button as an icon, a small gap and a text label, with the
 * label wording chosen by the approval level the button was built with.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.ui.theme.Dimens

/** Approve button content: a check icon and a label naming the required approval level. */
internal class ActionBarButtonContent(private val level: ApprovalLevel) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // The icon has no content description, so the label text is what conveys the action to
        // accessibility services.
        Icon(Icons.Filled.CheckCircle, null, Modifier.size(20.dp))
        Spacer(Modifier.width(Dimens.sm))
        // This when has no else branch, so any new ApprovalLevel case stops this from compiling
        // until it is given a label here.
        val label = when (level) {
            ApprovalLevel.Tap -> "Approve"
            ApprovalLevel.Fingerprint -> "Approve with fingerprint"
            ApprovalLevel.YubiKey -> "Approve with YubiKey"
        }
        Text(label, style = MaterialTheme.typography.labelLarge)
    }
}
