/*
 * Renders the create-key dialog's confirm button, which is disabled while busy, and on click hands
 * the entered label and pseudonymous flag to the create callback. The click runs a remembered
 * KeychainScreenLambda33 holding the callback and both state holders. With classId 1, that object
 * calls back into the companion's action, which reads both states through createKeyDialogLabel and
 * createKeyDialogPseudonymous.
 */
package com.galdarel.app.ui.keychain

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Confirm button of the create-key dialog; disabled while [busy]. */
internal class CreateKeyDialogAction(
    val busy: Boolean,
    val onCreate: (Any?, Any?) -> Any?,
    val labelState: MutableState<*>,
    val pseudonymousState: MutableState<*>,
) {
    @Composable
    operator fun invoke() {
        // The click handler is only rebuilt when the create callback changes.
        val onClick: () -> Any? = remember(onCreate) {
            // The three-argument constructor stores the two states in swapped slots and fixes
            // classId at 1. Its invoke swaps them back, so action still gets labelState before
            // pseudonymousState.
            KeychainScreenLambda33(
                onCreate,
                labelState,
                pseudonymousState,
            )
        }
        TextButton(
            onClick = { onClick() },
            enabled = !busy,
            content = ComposableSingletonsKeychainScreen.lambda_21,
        )
    }

    companion object {
        fun action(
            onCreate: (Any?, Any?) -> Any?,
            labelState: MutableState<*>,
            pseudonymousState: MutableState<*>,
        ) {
            // This runs only when the button is clicked, so the label and flag are taken from the
            // states as they are at that moment.
            onCreate(createKeyDialogLabel(labelState), createKeyDialogPseudonymous(pseudonymousState))
        }
    }
}
