package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shares the "Copy" text with ComposableSingletonsKeychainScreenKt31, but editing one leaves the
 * other unchanged.
 */
@Composable
internal fun RowScope.ComposableSingletonsKeychainScreenKt27() {
    Text("Copy")
}
