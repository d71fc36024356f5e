/*
 * Renders fixed text offering to paste a link, and the RowScope receiver means it can only be
 * called inside row content.
 */
package com.galdarel.app.ui.pairing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PasteLinkLabel() { Text("Paste a link instead") }
