package com.galdarel.app.ui.keychain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same "Cancel" label as ComposableSingletonsKeychainScreenKt4; change both together if the
 * wording changes.
 */
internal val ComposableSingletonsKeychainScreenKt40: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancel")
}
