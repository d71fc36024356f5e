/*
 * Renders fixed scan-prompt text, callable only where a RowScope receiver is in scope, such as
 * inside a Row.
 */
package com.galdarel.app.ui.pairing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ScanACodeLabel() { Text("Scan a code") }
