/*
 * Supplies a fixed status message about making an OpenPGP key, as a receiverless composable.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val MakingOpenPgpKeyText: @Composable () -> Unit = @Composable {
    Text(text = "Making the OpenPGP key")
}
