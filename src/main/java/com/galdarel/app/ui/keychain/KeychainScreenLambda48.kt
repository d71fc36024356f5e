/*
 * Captures text, two callbacks and a changed flag so a keychain composable can be run again with a
 * fresh Composer. classId picks keychainAction33 or keychainAction34, and both get the same
 * arguments.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.Composer

/** Recomposes one of two keychain screen composables with the captured arguments, chosen by [classId]. */
class KeychainScreenLambda48(
    val text: String,
    val onFirst: () -> Any?,
    val onSecond: (Any?) -> Any?,
    val changed: Int,
    val classId: Int,
) : kotlin.jvm.functions.Function2<Composer, Int, Any?> {
    /**
     * Only id 0 selects keychainAction33; any other id runs keychainAction34. p0 and p1 follow
     * changed.
     */
    override fun invoke(p0: Composer, p1: Int): Any? = when (classId) {
        0 -> keychainAction33(
            text,
            onFirst,
            onSecond,
            changed,
            p0,
            p1,
        )

        else -> keychainAction34(
            text,
            onFirst,
            onSecond,
            changed,
            p0,
            p1,
        )
    }
}
