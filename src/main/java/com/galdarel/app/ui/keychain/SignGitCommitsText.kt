/*
 * Shows the fixed caption "Sign git commits with GPG" and takes no state.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun SignGitCommitsText() {
    Text("Sign git commits with GPG")
}
