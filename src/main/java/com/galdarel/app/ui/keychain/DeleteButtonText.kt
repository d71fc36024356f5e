/*
 * Shows "Delete" in the error colour of the enclosing MaterialTheme, so it follows whichever
 * colour scheme is provided; callable only within a RowScope.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.DeleteButtonText() {
    Text("Delete", color = MaterialTheme.colorScheme.error)
}
