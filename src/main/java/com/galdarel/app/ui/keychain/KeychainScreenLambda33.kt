/*
 * Stores a target, two arguments and a classId. On invoke it casts them and calls one of five
 * actions. Two public constructors set the layout: one takes a KeychainViewModel and a
 * caller-chosen id, the other takes the create callback and two states, with the id fixed at 1.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity

import com.galdarel.app.AppContainer
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.SshServer

/** Runs one of several three-argument keychain screen callbacks; [classId] selects it and the argument types. */
class KeychainScreenLambda33 private constructor(
    val target: Any,
    val first: Any,
    val second: Any,
    val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * The caller must give first and second the types its id expects. Id 1 belongs to the other
     * constructor: used here, invoke would cast the view model to a two-argument function and
     * throw.
     */
    constructor(
        model: KeychainViewModel,
        first: Any,
        second: Any,
        classId: Int,
    ) : this(
        target = model,
        first = first,
        second = second,
        classId = classId,
    )

    /**
     * Stores pseudonymousState as first and labelState as second. For example, after construction,
     * second holds the label.
     */
    constructor(
        onCreate: (Any?, Any?) -> Any?,
        labelState: MutableState<*>,
        pseudonymousState: MutableState<*>,
    ) : this(
        onCreate,
        pseudonymousState,
        labelState,
        1,
    )

    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction30(
            target as KeychainViewModel,
            first as SshServer,
            second as MutableState<*>,
        )

        // Passes second (the label state) before first (the pseudonymous state), which undoes the
        // swap made by the constructor.
        1 -> CreateKeyDialogAction.action(
            target as (Any?, Any?) -> Any?,
            second as MutableState<*>,
            first as MutableState<*>,
        )

        2 -> KeyScreen15_4_2.action(
            target as KeychainViewModel,
            first as KeychainKey,
            second as DaemonConfig,
        )

        3 -> KeyScreen7.action(
            target as KeychainViewModel,
            first as KeychainKey,
            second as MutableState<*>,
        )

        else -> keychainAction31(
            target as KeychainViewModel,
            first as AppContainer,
            second as FragmentActivity,
        )
    }
}
