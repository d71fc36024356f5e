/*
 * Has an empty body, so calling it draws nothing.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.Composable

@Composable
internal fun EmptyContent() {
}
