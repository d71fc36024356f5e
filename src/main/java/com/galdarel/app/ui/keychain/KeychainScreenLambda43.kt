/*
 * Two public constructors each store model and state in fixed fields, put their other two values
 * in first and second, and fix the id. A container and activity get id 0; a key and string get id
 * 1. invoke casts first and second back and calls the matching action.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity

import com.galdarel.app.AppContainer
import com.galdarel.app.data.KeychainKey

/** Runs one of two keychain view-model callbacks; [classId] selects it and the types of [first] and [second]. */
class KeychainScreenLambda43 private constructor(
    val model: KeychainViewModel,
    val state: MutableState<*>,
    val first: Any,
    val second: Any,
    val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * The key goes into first and s into second. invoke later places the state between them when
     * it calls KeyScreen14_2.action.
     */
    constructor(
        model: KeychainViewModel,
        key: KeychainKey,
        s: String,
        state: MutableState<*>,
    ) : this(
        model,
        state,
        key,
        s,
        1,
    )

    constructor(
        model: KeychainViewModel,
        state: MutableState<*>,
        container: AppContainer,
        activity: FragmentActivity,
    ) : this(
        model,
        state,
        container,
        activity,
        0,
    )

    /**
     * The primary constructor is private, so only ids 0 and 1 occur, and each matches the types
     * its constructor stored.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction32(
            model,
            state,
            first as AppContainer,
            second as FragmentActivity,
        )
        else -> KeyScreen14_2.action(
            model,
            (first as KeychainKey),
            state,
            (second as String),
        )
    }
}
