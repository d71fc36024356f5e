/*
 * Renders the detail title row from two strings, a backend choice and an Int, passing the invoke
 * Composer and flag last; classId 0 draws the real row and any other id its preview variant.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.Composer

// Kotlin types: (Any?, Any?) -> Any?
class DetailScreenTitleLambda
    (private val first: String,
     private val second: SigningBackendChoice,
     private val third: String,
     private val fourth: Int,
     private val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val flag = p2 as Int
        return when (classId) {
            0 -> detailTitleRow(first, second, third, fourth, composer, flag)
            else -> detailTitleRowPreview(first, second, third, fourth, composer, flag)
        }
    }
}
