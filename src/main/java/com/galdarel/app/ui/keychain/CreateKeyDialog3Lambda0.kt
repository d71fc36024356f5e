package com.galdarel.app.ui.keychain

import androidx.compose.runtime.MutableState

/** Forwards a dialog field's new value to the matching state update, chosen by [classId]. */
class CreateKeyDialog3Lambda0(
    val state: MutableState<*>,
    val classId: Int,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Id 1 expects a Boolean and every other id a String. Any id other than 0 to 2 runs the rename
     * update, and a wrong value type throws ClassCastException.
     */
    override fun invoke(p0: Any?): Any? = when (classId) {
        0 -> CreateKeyDialogFields.onLabelChange(state, p0 as String)
        1 -> CreateKeyDialogFields.onPseudonymousChange(
            state,
            p0 as Boolean,
        )

        2 -> OpenPgpEnrollDialog3.action(state, p0 as String)
        else -> RenameKeyDialog3.action(state, p0 as String)
    }
}
