/*
 * Renders a fixed text caption naming the invitation link input.
 */
package com.galdarel.app.ui.pairing

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun InvitationLinkLabel() { Text("Invitation link") }
