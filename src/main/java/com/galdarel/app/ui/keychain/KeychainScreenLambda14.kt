/*
 * Holds two untyped values and a classId. invoke casts both values to the types the chosen action
 * expects and then calls it.
 */
package com.galdarel.app.ui.keychain

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.SshServer

/** Runs one of several two-argument keychain screen callbacks; [classId] selects it and the argument types. */
class KeychainScreenLambda14(
    val first: Any,
    val classId: Int,
    val second: Any,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * Nothing checks at construction that first and second match classId. If a value has the wrong
     * class for its id, the cast throws ClassCastException when invoked.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction19(
            first as (Any?) -> Any?,
            second as DaemonConfig,
        )

        // Id 1 is the only branch that takes an Android Context, paired with a KeychainKey.
        1 -> KeyScreen15_1.action(
            first as Context,
            second as KeychainKey,
        )

        2 -> keychainAction20(
            first as State<*>,
            second as MutableState<*>,
        )

        3 -> keychainAction21(
            first as SshServer,
            second as MutableState<*>,
        )

        else -> keychainAction22(
            first as MutableState<*>,
            second as MutableState<*>,
        )
    }
}
