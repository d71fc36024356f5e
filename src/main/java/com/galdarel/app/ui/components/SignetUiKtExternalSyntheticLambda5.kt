/*
 * Captures the arguments for either an overlay confirm or a card and replays them through the
 * matching restart function when invoked. The public constructors reach the private primary one,
 * and each fixes classId. Each also packs its differently typed arguments into the shared action
 * and labelOrModifier slots, and invoke casts those slots back by id.
 */
package com.galdarel.app.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Shared recomposition lambda; the constructor used decides which composable's body is run again.
class SignetUiKtExternalSyntheticLambda5 private constructor(
    val classId: Int,
    val title: String,
    val message: String,
    val action: Function<*>,
    val labelOrModifier: Any?,
    val flag: Boolean,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Card form: it sets classId 1, stores content in action and puts the Modifier in
     * labelOrModifier. The argument order differs from the stored field order.
     */
    constructor(
        title: String,
        message: String,
        modifier: Modifier,
        flag: Boolean,
        content: Function3<*, *, *, *>,
        changed: Int,
        changed1: Int,
    ) : this(1, title, message, content, modifier, flag, changed, changed1)

    /**
     * Overlay confirm form: it sets classId 0, stores onPrimary in action and puts primaryLabel in
     * labelOrModifier.
     */
    constructor(
        title: String,
        message: String,
        onPrimary: Function0<*>,
        primaryLabel: String,
        showSecondary: Boolean,
        changed: Int,
        changed1: Int,
    ) : this(0, title, message, onPrimary, primaryLabel, showSecondary, changed, changed1)

    /**
     * Only the two public constructors shown set classId, so it is 0 or 1, and anything but 0
     * reaches restartSignetCard.
     */
    override fun invoke(composer: Composer, flags: Int): Unit =
        when (classId) {
            // These casts hold because the id-0 constructor stored a Function0 and a String in
            // these slots.
            0 -> restartSignetOverlayConfirm(
                title,
                message,
                action as Function0<*>,
                labelOrModifier as String,
                flag,
                changed,
                changed1,
                composer,
                flags,
            )
            else -> restartSignetCard(
                title,
                message,
                labelOrModifier as Modifier,
                flag,
                action as Function3<*, *, *, *>,
                changed,
                changed1,
                composer,
                flags,
            )
        }
}
