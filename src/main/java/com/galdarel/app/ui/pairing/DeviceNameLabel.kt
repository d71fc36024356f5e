/*
 * Renders a fixed text caption asking for a name for this phone.
 */
package com.galdarel.app.ui.pairing

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun DeviceNameLabel() { Text("Name for this phone") }
