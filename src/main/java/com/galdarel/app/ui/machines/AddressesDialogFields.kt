/*
 * Renders the scrollable body of the machine addresses dialog: a short hint followed by two
 * single-line URL fields. Both fields read from and write to MutableState objects supplied by the
 * caller, so the owner of those states sees every keystroke and decides when to save. The class
 * keeps no state of its own.
 */
package com.galdarel.app.ui.machines

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.galdarel.app.ui.theme.Dimens

internal class AddressesDialogFields(
    private val reflectorUrl: MutableState<String>,
    private val baseUrl: MutableState<String>,
) {
  @Composable
  operator fun invoke() {
    val scrollState = rememberScrollState()
    // Vertical scrolling keeps both fields reachable when the keyboard or a small screen leaves
    // little room in the dialog.
    Column(modifier = Modifier.verticalScroll(scrollState), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
      Text(text = "Change these only when the machine's own settings change. The machine's identity stays pinned from pairing.",
          color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
      Spacer(modifier = Modifier.height(Dimens.sm))
      // Each edit is stored exactly as typed. No trimming or URL checking happens here, and the
      // Uri keyboard type only changes which keyboard is shown.
      OutlinedTextField(value = reflectorUrl.value,
          onValueChange = { reflectorUrl.value = it }, label = { Text("Reflector URL") },
          singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
      OutlinedTextField(value = baseUrl.value,
          onValueChange = { baseUrl.value = it }, label = { Text("Base URL") },
          singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
    }
  }
}
