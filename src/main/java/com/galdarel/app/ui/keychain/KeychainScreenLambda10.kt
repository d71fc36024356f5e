/*
 * Keeps every argument of a keychain screen composable so it can be run again as a function of a
 * Composer and an int. classId picks keychainAction3 or keychainAction4. Both receive the ten
 * captured values in the same order, followed by the composer and int passed to invoke.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity

/** Recomposes one of two keychain screen composables with the captured arguments, chosen by [classId]. */
class KeychainScreenLambda10(
    val activity: FragmentActivity,
    val text: String,
    val model: KeychainViewModel,
    val openPgpModel: OpenPgpEnrollmentViewModel,
    val onFirst: (Any?) -> Any?,
    val onSecond: (Any?) -> Any?,
    val onThird: () -> Any?,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val classId: Int,
) : kotlin.jvm.functions.Function2<Composer, Int, Any?> {
    /**
     * Only id 0 selects keychainAction3; every other id, not just 1, falls through to
     * keychainAction4. changed and changed1 are passed on untouched, ahead of p0 and p1.
     */
    override fun invoke(p0: Composer, p1: Int): Any? = when (classId) {
        0 -> keychainAction3(
            activity,
            text,
            model,
            openPgpModel,
            onFirst,
            onSecond,
            onThird,
            modifier,
            changed,
            changed1,
            p0,
            p1,
        )

        else -> keychainAction4(
            activity,
            text,
            model,
            openPgpModel,
            onFirst,
            onSecond,
            onThird,
            modifier,
            changed,
            changed1,
            p0,
            p1,
        )
    }
}
