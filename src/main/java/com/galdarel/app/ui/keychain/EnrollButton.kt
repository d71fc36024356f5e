/*
 * An enrol button that sends the current user id text from the shared uid state.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun EnrollButton(onEnroll: (String) -> Unit, uid: MutableState<String>) {
    TextButton(
        onClick = { onEnroll(uid.value) }, enabled = uid.value.isNotBlank(),
    ) { Text("Enrol") }
}
