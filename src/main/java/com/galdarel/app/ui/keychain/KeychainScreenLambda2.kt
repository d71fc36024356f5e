package com.galdarel.app.ui.keychain

/** Runs one of the OpenPGP enrollment callbacks, chosen by [classId]. */
class KeychainScreenLambda2(
    val model: OpenPgpEnrollmentViewModel,
    val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    /**
     * Ids 0 to 2 pick one callback, and every other id runs keychainAction27.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> keychainAction25(model)
        1 -> OpenPgpStateDialogs6.action(model)
        2 -> keychainAction26(model)
        else -> keychainAction27(model)
    }
}
