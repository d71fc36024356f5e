package com.galdarel.app.ui.keychain

import com.galdarel.app.data.KeychainKey

/** Passes [key] to one of two keychain screen callbacks, chosen by [classId]. */
class KeychainScreenLambda13(
    val function: (Any?) -> Any?,
    val key: KeychainKey,
    val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * Any classId other than 0 runs keychainAction18, with function and key passed in that order.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction17(function, key)
        else -> keychainAction18(function, key)
    }
}
