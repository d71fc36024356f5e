/*
 * Turns the NavOptionsBuilder passed as p1 into a call to one of two option blocks: classId 0
 * picks the graph's own, and any other id picks SignetNavGraphNavigation.
 */
package com.galdarel.app.ui

import androidx.navigation.NavOptionsBuilder

// Shared lambda class: classId selects which navigation options block runs.
class SignetNavGraphKtExternalSyntheticLambda16(
    val classId: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val id = classId
        val builder = p1 as NavOptionsBuilder?
        return when (id) {
            0 -> SignetNavGraphKt.configureNavOptions(builder)
            else -> SignetNavGraphNavigation.configureOptions(builder)
        }
    }
}
