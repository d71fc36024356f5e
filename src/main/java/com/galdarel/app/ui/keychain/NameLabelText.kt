/*
 * Shows the fixed field label "Name" and needs no receiver scope.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun NameLabelText() {
    Text("Name")
}
