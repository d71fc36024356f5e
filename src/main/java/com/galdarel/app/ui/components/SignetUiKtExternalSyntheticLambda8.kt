/*
 * Replays one of three composables that take a text and a modifier: hint, loading block or empty
 * state. It forwards the stored text, modifier and change masks to that composable's restart
 * function.
 */
package com.galdarel.app.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Shared recomposition lambda; classId selects which composable's body is run again.
class SignetUiKtExternalSyntheticLambda8(
    val text: String,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val classId: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Ids other than 0 and 1 all reach restartSignetEmptyState.
     */
    override fun invoke(composer: Composer, flags: Int): Unit =
        when (classId) {
            0 -> restartSignetHint(text, modifier, changed, changed1, composer, flags)
            1 -> restartSignetLoadingBlock(text, modifier, changed, changed1, composer, flags)
            else -> restartSignetEmptyState(text, modifier, changed, changed1, composer, flags)
        }
}
