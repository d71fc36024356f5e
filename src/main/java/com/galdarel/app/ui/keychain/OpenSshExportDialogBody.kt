/*
 * Renders the result of an OpenSSH export that the caller has already computed, so this composable
 * only chooses what to show and performs no conversion itself. Both the Copy and Share buttons act
 * on the same exported string, together with the passed Context.
 */
package com.galdarel.app.ui.keychain

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import com.galdarel.app.ui.theme.Dimens

/**
 * Body of the OpenSSH public-key export dialog: the exported line, copy/share
 * buttons, and a note on installing it in authorized_keys, or the failure message
 * when the key cannot be exported as OpenSSH.
 */
@Composable
fun OpenSshExportDialogBody(exported: Result<String>, context: Context) {
    // Vertical scrolling keeps the buttons and the note reachable when the single monospace key
    // line wraps across many rows and outgrows the dialog.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Exactly one branch renders. On failure, the exception's own message is shown, and the
        // fixed fallback text is used only when that message is null.
        exported.fold(
            onSuccess = { openSsh ->
                Text(text = openSsh, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                Row(verticalAlignment = Alignment.Top) {
                    // Hands the exported line, along with a fixed descriptive label, to the
                    // clipboard helper.
                    TextButton(
                        onClick = { copyToClipboard(context, "OpenSSH public key", openSsh) },
                        content = { Text("Copy") },
                    )
                    // Passes the exported line and a fixed title string to the share helper.
                    TextButton(
                        onClick = { sharePlainText(context, openSsh, "Share OpenSSH public key") },
                        content = { Text("Share") },
                    )
                }
                Spacer(Modifier.height(Dimens.sm))
                Text(
                    text = "A server accepts this key once this line is in the account's ~/.ssh/authorized_keys. " +
                        "Add a server from the Keys tab to do that for you. The private key never leaves its device.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            },
            onFailure = { e ->
                Text(
                    text = e.message ?: "This key cannot be exported as OpenSSH.",
                    color = MaterialTheme.colorScheme.error,
                )
            },
        )
    }
}
