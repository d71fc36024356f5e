/*
 * Renders a fixed example of the start of an invite link, ending in an ellipsis character.
 */
package com.galdarel.app.ui.pairing

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun InviteLinkHint() { Text("signet://invite?\u2026") }
