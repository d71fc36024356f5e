package com.galdarel.app.ui.detail

import com.galdarel.app.signer.SignerEvent

/**
 * State of the in-app signing sheet shown over the detail screen.
 */
sealed class SignerSheetState {

    /** No signing in flight; the sheet is closed. */
    object Hidden : SignerSheetState()

    /**
     * A prompt awaiting the PIN. [attemptsRemaining] is null when
     * the count is unknown; [confirm] asks for the same PIN a second time.
     */
    data class AwaitingPin(val attemptsRemaining: Int?, val confirm: Boolean = false) : SignerSheetState()

    /** Signing in progress; [event] is the latest signer event. */
    data class InProgress(val event: SignerEvent) : SignerSheetState()

    /** Terminal failure with a message to show. */
    data class Failed(val message: String) : SignerSheetState()

    /** Signing completed. */
    object Completed : SignerSheetState()
}
