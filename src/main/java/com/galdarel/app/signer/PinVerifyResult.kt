package com.galdarel.app.signer

/**
 * Result of a PIN verification against the card.
 */
sealed class PinVerifyResult {
    /** PIN accepted by the card. Caller may proceed to sign. */
    data object Success : PinVerifyResult()

    /**
     * PIN rejected. [attemptsRemaining] is the number of tries left before
     * the card blocks itself; `null` when unknown.
     */
    data class WrongPin(val attemptsRemaining: Int?) : PinVerifyResult()

    /**
     * Card is PIN-blocked — too many wrong attempts.
     */
    data object Blocked : PinVerifyResult()
}
