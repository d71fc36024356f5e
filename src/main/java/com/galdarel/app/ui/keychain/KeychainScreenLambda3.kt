/*
 * Captures a view model and one extra value. When called with the new text, it casts all three to
 * the types the chosen callback needs.
 */
package com.galdarel.app.ui.keychain

import androidx.lifecycle.ViewModel

/** Forwards entered text to one of two view-model callbacks, chosen by [classId]. */
class KeychainScreenLambda3(
    val model: ViewModel,
    val other: Any,
    val classId: Int,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Id 0 expects an OpenPgpEnrollmentViewModel together with its Editing state. Any other id
     * expects a KeychainViewModel plus a one-argument function.
     */
    override fun invoke(p0: Any?): Any? = when (classId) {
        0 -> keychainAction28(
            model as OpenPgpEnrollmentViewModel,
            other as OpenPgpEnrollmentViewModel.State.Editing,
            p0 as String,
        )

        else -> keychainAction29(
            model as KeychainViewModel,
            other as (Any?) -> Any?,
            p0 as String,
        )
    }
}
