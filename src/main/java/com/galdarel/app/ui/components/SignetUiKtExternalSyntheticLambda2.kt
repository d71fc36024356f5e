/*
 * Holds the arguments for one of three composables and, when invoked with a composer and flags,
 * hands them back to the matching restart function. The two untyped arguments are cast to that
 * target's parameter types at call time. classId never changes after construction, so an instance
 * always replays the same composable.
 */
package com.galdarel.app.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Shared recomposition lambda; classId selects which composable's body is run again.
class SignetUiKtExternalSyntheticLambda2(
    val text: String,
    val secondArgument: Any?,
    val thirdArgument: Any?,
    val changed: Int,
    val changed1: Int,
    val classId: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Any classId other than 0 or 1 goes to restartSignetScaffold.
     */
    override fun invoke(composer: Composer, flags: Int): Unit =
        when (classId) {
            // A stored argument of the wrong type makes its cast throw ClassCastException here
            // rather than at construction.
            0 -> restartSignetTextButton(
                text,
                secondArgument as Function0<*>,
                thirdArgument as Function3<*, *, *, *>,
                changed,
                changed1,
                composer,
                flags,
            )
            // For id 1, both extra slots must hold a String and a Modifier.
            1 -> restartSignetSectionHeader(
                text,
                secondArgument as String,
                thirdArgument as Modifier,
                changed,
                changed1,
                composer,
                flags,
            )
            else -> restartSignetScaffold(
                text,
                secondArgument as String,
                thirdArgument as PaddingValues,
                changed,
                changed1,
                composer,
                flags,
            )
        }
}
