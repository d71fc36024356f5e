/*
 * Turns a signing error into a user-facing message, walking the cause chain with an identity set
 * so that a cyclic chain still ends.
 */
package com.galdarel.app.signer

import android.nfc.TagLostException
import java.util.Collections
import java.util.IdentityHashMap

internal fun yubiKeyFailureMessage(error: Throwable): String {
    val visited = Collections.newSetFromMap<Throwable>(IdentityHashMap())
    var current = error as Throwable?
    while (current != null && visited.add(current)) {
        val message = current.message.orEmpty()
        // A tag-lost error anywhere in the chain, or a message naming both "Tag" and "out of
        // date", yields the reconnect advice.
        if (
            (message.contains("Tag", ignoreCase = true) &&
                message.contains("out of date", ignoreCase = true)) ||
            current is TagLostException
        ) {
            return "The NFC connection was lost or replaced. " +
                "Remove the key, tap Retry, and scan it again. After entering your PIN, hold " +
                "the key against the phone until signing finishes. You can also connect it by " +
                "USB. No approval was sent."
        }
        current = current.cause
    }
    // Otherwise the top-level error's own message is used, never a cause's.
    return error.message ?: "YubiKey signing failed. No approval was sent."
}
