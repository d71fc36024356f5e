package com.galdarel.app.ui.keychain

import com.galdarel.app.data.KeychainKey

/** Runs one of two OpenPGP enrollment callbacks for [key], chosen by [classId]. */
class KeychainScreenLambda17(
    val model: OpenPgpEnrollmentViewModel,
    val key: KeychainKey,
    val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * Any classId other than 0 runs keychainAction24 with the same model and key.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction23(model, key)
        else -> keychainAction24(model, key)
    }
}
