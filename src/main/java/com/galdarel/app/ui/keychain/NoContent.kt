/*
 * Supplies a composable lambda with an empty body, so it draws nothing.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.Composable

internal val NoContent: @Composable () -> Unit = {
}
