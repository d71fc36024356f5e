/*
 * Emits the fixed "Copy keygrip" label and can only be called where a RowScope receiver is in
 * scope.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CopyKeygripButtonText() {
    Text("Copy keygrip")
}
