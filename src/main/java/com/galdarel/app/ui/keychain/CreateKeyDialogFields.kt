/*
 * Renders the create-key dialog's two inputs and writes each edit straight back into the caller's
 * MutableState objects, so whatever owns label and pseudonymous sees the current values. The class
 * keeps no state of its own. Reading both states inside composition makes Compose redraw it
 * whenever either value changes.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galdarel.app.ui.theme.Dimens

// Label field and separate-identity checkbox of the create-key dialog.
internal class CreateKeyDialogFields(
    private val label: MutableState<String>,
    private val pseudonymous: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column {
            OutlinedTextField(
                value = label.value,
                onValueChange = { label.value = it },
                label = { Text("Label") },
                singleLine = true,
            )
            Spacer(modifier = Modifier.height(Dimens.sm))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox is controlled: it shows pseudonymous.value and changes only when
                // onCheckedChange writes the new value back into that shared state.
                Checkbox(
                    checked = pseudonymous.value,
                    onCheckedChange = { pseudonymous.value = it },
                )
                Text(
                    text = "Separate identity: Signet warns before another machine uses it",
                    style =
                        androidx.compose.material3.MaterialTheme.typography
                            .bodySmall,
                )
            }
        }
    }
}
