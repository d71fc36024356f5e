package com.galdarel.app.ui.keychain

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Confirms enrollment with the entered user id; disabled while it is blank. */
@Suppress("unused")
class OpenPgpEnrollButton(
    private val onEnroll: (String) -> Unit,
    private val uid: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Blank or whitespace-only ids keep this disabled; a non-blank id reaches onEnroll
        // untrimmed.
        TextButton(
            onClick = { onEnroll(uid.value) },
            enabled = uid.value.isNotBlank(),
        ) {}
    }
}
