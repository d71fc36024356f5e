package com.galdarel.app.signer

/**
 * Progress and outcome states reported by a signer to its UI.
 */
sealed class SignerEvent {
    data object WaitingForKey : SignerEvent()
    data object KeyConnected : SignerEvent()
    data object TouchRequired : SignerEvent()
    /** PIN-entry surface should be shown. [attemptsRemaining] is the count
     *  reported by the card on the most recent refusal; `null` if not yet
     *  known (e.g. the initial prompt). */
    data class NeedsPin(val attemptsRemaining: Int? = null) : SignerEvent()
    /** A remembered PIN is being silently tried; no surface should appear. */
    data object UsingRememberedPin : SignerEvent()
    /**
     * PIN and key checks are complete and the signature is being produced.
     */
    data object Signing : SignerEvent()
    data object Done : SignerEvent()
    /**
     * Failure report; cause is null when no underlying exception is available.
     */
    data class Error(val message: String, val cause: Throwable? = null) : SignerEvent()
}
