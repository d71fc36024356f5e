/*
 * Sealed set of key-enroll screen states; any exhaustive when over KeyEnrollUiState must handle
 * all five, so adding a state requires updating those branches.
 */
package com.galdarel.app.ui.settings

import com.galdarel.app.signer.SignerEvent

/** State of the key-enroll flow. */
sealed class KeyEnrollUiState {
    object Hidden : KeyEnrollUiState()
    /**
     * Keeps the triggering SignerEvent for display while discovery runs.
     */
    data class Discovering(val event: SignerEvent) : KeyEnrollUiState()
    data class NamePrompt(val pubkeyB64: String) : KeyEnrollUiState()
    object Registering : KeyEnrollUiState()
    data class Failed(val message: String) : KeyEnrollUiState()
}
