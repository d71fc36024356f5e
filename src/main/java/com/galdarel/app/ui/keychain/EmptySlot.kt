/*
 * Has an empty body and emits nothing, with no parameters or state.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.Composable

@Composable
internal fun EmptySlot() {
}
