/*
 * Renders the user id input for OpenPGP enrollment: an explanatory note above a single-line
 * outlined text field bound to a shared mutable state. Each keystroke writes the field's text back
 * into that state, so any composable reading the same state recomposes with the new user id.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galdarel.app.ui.theme.Dimens

/** User id input for the enroll action. */
@Suppress("unused")
class OpenPgpEnrollForm(private val uid: MutableState<String>) {
    @Composable
    operator fun invoke() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "Give this key an OpenPGP identity so gpg (and remote verifiers) accept its signatures. The key self-signs this user id \u2014 you'll be asked to authenticate.",
            style = MaterialTheme.typography.bodySmall,
        )
        // A small theme spacing separates the note from the field.
        Spacer(Modifier.height(Dimens.sm))
        // The label slot is empty, so the field shows no label text, and singleLine keeps the user
        // id on one line.
        OutlinedTextField(
            value = uid.value,
            onValueChange = { uid.value = it },
            label = {},
            singleLine = true,
        )
    }
    }
}
