/*
 * An input for the OpenPGP user id of a key, with a short explanation above it. Each edit is
 * written into the shared uid state, which EnrollButton reads for its enabled state and for the
 * value it sends, so both must receive the same MutableState.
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

@Composable
internal fun UidField(uid: MutableState<String>) {
    // Items are stacked from the top and aligned to the start edge.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "Give this key an OpenPGP identity so gpg (and remote verifiers) accept its signatures. The key self-signs this user id — you'll be asked to authenticate.",
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(Dimens.sm))
        // The field is kept to a single line because a user id is one line of "Name <email>" text;
        // the label only shows that format and does not check it.
        OutlinedTextField(
            value = uid.value, onValueChange = { uid.value = it },
            label = { Text("Name <email@example.com>") },
            singleLine = true,
        )
    }
}
