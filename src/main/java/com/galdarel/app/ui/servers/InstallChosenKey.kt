/*
 * Turns the user's key choice into a KeychainKey, creating a software key when the choice equals
 * NEW_PHONE_KEY, then installs it on the chosen machines through the view model.
 */
package com.galdarel.app.ui.servers

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.ui.keychain.KeychainViewModel

// Installs the selected keychain key, or a freshly made phone key when "new-phone-key" is chosen.
internal suspend fun installChosenKey(
    vm: AddServerViewModel,
    keychainVm: KeychainViewModel,
    choiceState: MutableState<String>,
    keysState: State<List<KeychainKey>>,
    chosenMachinesState: MutableState<Set<String>>
) {
    vm.clearError()
    val chosen: KeychainKey = if (choiceState.value == NEW_PHONE_KEY) {
        keychainVm.newSoftwareKey("Phone key for " + vm.label)
    } else {
        // An id matching no listed key ends the call here, with the error already cleared and
        // nothing installed.
        keysState.value.firstOrNull { it.keyId == choiceState.value } ?: return
    }
    vm.install(chosen, chosenMachinesState.value)
}
