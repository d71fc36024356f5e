/*
 * Lays out the body of a dialog for editing a machine's two addresses: a note, then two
 * single-line URL fields bound directly to the caller's states. Typing writes straight into
 * reflectorUrl and baseUrl, so the caller owns the values and decides when to save or discard
 * them. Nothing is trimmed or validated here.
 */
package com.galdarel.app.ui.machines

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.galdarel.app.ui.theme.Dimens

@Composable
internal fun AddressesDialogContent(reflectorUrl: MutableState<String>, baseUrl: MutableState<String>) {
  // The column scrolls vertically, so the note and both fields stay reachable when the keyboard or
  // a short screen leaves too little height.
  Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
    Text("Change these only when the machine's own settings change. The machine's identity stays pinned from pairing.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(Dimens.sm))
    // The change handler is remembered per state object, so the same lambda is reused across
    // recompositions until a different state is passed in.
    OutlinedTextField(value = reflectorUrl.value, onValueChange = remember(reflectorUrl){{value:String->reflectorUrl.value = value}}, label = { Text("Reflector (eventfold) URL") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
    // KeyboardType.Uri only picks the keyboard layout and does not stop non-URL text from being
    // entered.
    OutlinedTextField(value = baseUrl.value, onValueChange = remember(baseUrl){{value:String->baseUrl.value = value}}, label = { Text("Alive base URL") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
  }
}
