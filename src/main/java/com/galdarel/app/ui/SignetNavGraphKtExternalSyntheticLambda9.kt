/*
 * Supplies one of three initial values from SignetNavGraphKt as a no-argument factory chosen by
 * classId; ids 2 and above all use initialValue.
 */
package com.galdarel.app.ui

// Shared lambda class: classId selects which initial value factory runs.
class SignetNavGraphKtExternalSyntheticLambda9(
    val classId: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> SignetNavGraphKt.initialState()
            1 -> SignetNavGraphKt.initialSelection()
            else -> SignetNavGraphKt.initialValue()
        }
    }
}
