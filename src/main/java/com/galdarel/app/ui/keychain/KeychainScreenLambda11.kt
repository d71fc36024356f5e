/*
 * Pairs a single MutableState with a classId in a no-argument function. invoke dispatches to one
 * of fifteen actions, each given only that state.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.runtime.MutableState

/** Runs one of the keychain screen callbacks that act on a single state holder, chosen by [classId]. */
class KeychainScreenLambda11(
    val state: MutableState<*>,
    val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * Ids 0 to 13 map one-to-one to a branch. Any other id, including negative ones, runs
     * keychainAction16.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction5(state)
        1 -> MachinePickerCancelButton.action(state)
        2 -> KeyScreen14_3.action(state)
        3 -> KeyScreen8.action(state)
        4 -> keychainAction6(state)
        5 -> keychainAction7(state)
        6 -> keychainAction8(state)
        7 -> keychainAction9(state)
        8 -> keychainAction10(state)
        9 -> keychainAction11(state)
        10 -> keychainAction12(state)
        11 -> keychainAction13(state)
        12 -> keychainAction14(state)
        13 -> keychainAction15(state)
        else -> keychainAction16(state)
    }
}
