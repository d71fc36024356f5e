/*
 * Holds a key and a callback, and invoking it passes both to keychainKeyAction for id 0 or to
 * MachineScreenKeyRow.keyAction for any other id.
 */
package com.galdarel.app.ui.machines

import com.galdarel.app.data.KeychainKey

// Runs one of two lambdas that hand a keychain key to a callback, chosen by id.
class KeyChoiceAction(
  private val onKey: (KeychainKey) -> Unit,
  private val key: KeychainKey,
  private val id: Int,
) : Function0<Any?> {
  override operator fun invoke(): Any? = when (id) {
    0 -> keychainKeyAction(onKey, key)
    else -> MachineScreenKeyRow.keyAction(onKey, key)
  }
}
