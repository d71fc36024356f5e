/*
 * Pairs one stored value with the single invoke argument: classId 0 passes a string to
 * semanticsLabel, 1 passes signature bytes with an inbox item, and any other id passes a PIN
 * string with a String state.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.galdarel.app.data.InboxItem

// Kotlin type: (Any?) -> Any?
class DetailScreenSemanticsLambda
    (private val classId: Int,
     private val value: Any?,
) : Function1<Any?, Any?> {
    override operator fun invoke(p: Any?): Any? {
        return when (classId) {
            0 -> semanticsLabel(value as String, p as SemanticsPropertyReceiver)
            1 -> handleSignature(value as InboxItem, p as ByteArray)
            else -> validatePin(value as MutableState<String>, p as String)
        }
    }
}
