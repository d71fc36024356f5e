package com.galdarel.app.ui.keychain

import androidx.fragment.app.FragmentActivity

import com.galdarel.app.AppContainer

/** Runs one of two keychain screen callbacks that take the container and activity, chosen by [classId]. */
class KeychainScreenLambda0(
    val container: AppContainer,
    val activity: FragmentActivity,
    val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * Any classId other than 0 runs keychainAction2, and its result is returned unchanged.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction1(container, activity)
        else -> keychainAction2(container, activity)
    }
}
