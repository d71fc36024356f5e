/*
 * Shows the field label asking for a user ID written as Name <email>.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun UserIdLabelText() {
    Text("User ID (Name <email>)")
}
