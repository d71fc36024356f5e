/*
 * Renders a radio list of wake modes and, for the ntfy listener mode only, editable server and
 * topic fields. Every edit writes straight into MutableState objects owned by the caller. A row
 * click replaces modeState, which recomposes the list so the chosen button shows as selected and
 * the text fields appear or disappear. The composable keeps no state of its own and neither
 * validates nor persists anything.
 */
package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import com.galdarel.app.data.WakeMode
import com.galdarel.app.ui.theme.Dimens

/**
 * Each entry of choices becomes one row, in list order, so an empty list shows no rows. If
 * modeState holds a mode that isn't in choices, no button appears selected, but the ntfy fields
 * still follow modeState.
 */
@Composable
internal fun DeliveryDialogContent(
    choices: List<WakeMode>,
    serverState: MutableState<String>,
    topicState: MutableState<String>,
    modeState: MutableState<WakeMode>,
) {
    // selectableGroup tells accessibility services that the rows form one group of mutually
    // exclusive options.
    Column(
        modifier =
            Modifier.selectableGroup(),
    ) {
        // Each row is selected when modeState.value equals its choice, so exactly one row is
        // marked whenever the current mode is in the list.
        choices.forEach { choice ->
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = modeState.value == choice,
                            role = Role.RadioButton,
                            onClick = { selectModeFor(choice, modeState) },
                        ).padding(vertical = Dimens.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The whole row carries the click and the RadioButton role, so tapping the label
                // also selects it. onClick = null keeps the button from adding a second, smaller
                // touch target and a duplicate semantics node.
                RadioButton(
                    selected = modeState.value == choice,
                    onClick = null,
                )
                Spacer(modifier = Modifier.width(Dimens.sm))
                Column {
                    Text(
                        text = deliveryLabel(choice),
                    )
                    // The when is an expression with no else branch, so it must cover every
                    // WakeMode. Adding a mode won't compile until it gets a description here.
                    Text(
                        text =
                            when (choice) {
                                WakeMode.LegacyNtfy -> "Keeps a listener running through ntfy."
                                WakeMode.Fcm -> "Notifications arrive in the background."
                                WakeMode.Polling -> "Checked only while Signet is open."
                            },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // Server and topic fields only apply to the ntfy listener
        if (modeState.value == WakeMode.LegacyNtfy) {
            // Hiding these fields doesn't clear serverState or topicState. Switching away from the
            // ntfy listener and back shows the earlier text again.
            OutlinedTextField(
                value = serverState.value,
                onValueChange = { value -> setServerFrom(serverState, value) },
                label = { Text("ntfy server") },
                singleLine = true,
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                    ),
            )
            OutlinedTextField(
                value = topicState.value,
                onValueChange = { value -> setTopicFrom(topicState, value) },
                label = { Text("generated topic") },
                singleLine = true,
            )
        }
    }
}

// region helpers
private fun selectModeFor(
    mode: WakeMode,
    state: MutableState<WakeMode>,
) {
    // Writing the state triggers recomposition of DeliveryDialogContent, which moves the selection
    // and shows or hides the ntfy fields.
    state.value = mode
}

private fun setServerFrom(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

private fun setTopicFrom(
    state: MutableState<String>,
    s: String,
) {
    state.value = s
}

// endregion helpers
