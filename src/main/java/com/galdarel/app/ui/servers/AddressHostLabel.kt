package com.galdarel.app.ui.servers

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Shows the part of the address before the first dot, or "sandbox" while it is empty.
@Composable
internal fun AddressHostLabel(addressState: MutableState<String>) {
    // Also empty when the address starts with a dot, so "sandbox" shows then.
    val label = addressState.value.substringBefore('.')
    Text(if (label.length == 0) "sandbox" else label)
}
