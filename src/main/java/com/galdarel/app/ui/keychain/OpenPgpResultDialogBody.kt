/*
 * Builds a scrollable column that shows an OpenPGP export result in three labelled sections: the
 * fingerprint, the keygrip and the armored public key. Each section has a Copy button that passes
 * its own value and label to copyToClipboard, and the public key also has a Share button that
 * calls sharePlainText. The context parameter is read only inside these button callbacks. A
 * closing note tells the user how to set up the desktop side.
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
import androidx.compose.ui.unit.dp
import com.galdarel.app.ui.components.ChunkedFingerprint
import com.galdarel.app.ui.components.SectionEyebrow
import com.galdarel.app.ui.theme.Dimens

@Composable
internal fun OpenPgpResultDialogBody(result: OpenPgpExportResult, context: Context) {
    // The scroll state is remembered so the position survives recomposition, and verticalScroll
    // lets the whole body scroll when the full armored key is taller than the available space.
    val state = rememberScrollState()
    Column(modifier = Modifier.verticalScroll(state)) {
        SectionEyebrow("Fingerprint")
        // A 2.dp gap keeps each header tight to its value, while Dimens.sm below each Copy row
        // separates the sections.
        Spacer(Modifier.height(2.dp))
        ChunkedFingerprint(result.fingerprint)
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = { copyToClipboard(context, "OpenPGP fingerprint", result.fingerprint) },
                content = { Text("Copy") })
        }
        Spacer(Modifier.height(Dimens.sm))

        SectionEyebrow("Keygrip")
        Spacer(Modifier.height(2.dp))
        // The keygrip uses the same chunked display as the fingerprint, and its copy label differs
        // only in naming the keygrip.
        ChunkedFingerprint(result.keygrip)
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = { copyToClipboard(context, "OpenPGP keygrip", result.keygrip) },
                content = { Text("Copy") })
        }
        Spacer(Modifier.height(Dimens.sm))

        SectionEyebrow("Public key")
        // The key is shown in full with no truncation, and the monospace font keeps the armored
        // lines aligned.
        Text(
            text = result.armoredPublicKey,
            style = MaterialTheme.typography.bodySmall,
            fontFamily = FontFamily.Monospace,
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = { copyToClipboard(context, "OpenPGP public key", result.armoredPublicKey) },
                content = { Text("Copy") })
            // Share appears only for the public key, not for the fingerprint or keygrip.
            TextButton(onClick = { sharePlainText(context, result.armoredPublicKey) },
                content = { Text("Share") })
        }

        Spacer(Modifier.height(Dimens.sm))
        // This fixed text depends on neither value, and nothing here checks the command or
        // settings it names.
        Text(
            text = "On the desktop: import this public key with `gpg --import`, then " +
                "add the keygrip to signet-gpg-agent's managed_keys. See docs/gpg-agent-runbook.org.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
