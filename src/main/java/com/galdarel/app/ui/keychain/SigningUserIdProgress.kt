/*
 * Shows a spinner with no progress value beside a note that the user ID is being signed, both
 * centred vertically in one row.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SigningUserIdProgress() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.height(20.dp))
        // The leading spaces make the gap after the spinner because the Row adds no spacing
        // between its children.
        Text("  Signing the user ID…")
    }
}
