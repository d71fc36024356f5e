/*
 * Shows a TextButton labelled Close that calls dismiss on the given enrollment view model when
 * tapped.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun OpenPgpCloseButton(enrollVm: OpenPgpEnrollmentViewModel) {
    // The lambda is keyed on enrollVm, so the same instance is reused across recompositions and is
    // rebuilt only when a different view model is passed.
    val onClick = remember(enrollVm) { { enrollVm.dismiss() } }
    TextButton(onClick = onClick,
        content = { Text("Close") })
}
