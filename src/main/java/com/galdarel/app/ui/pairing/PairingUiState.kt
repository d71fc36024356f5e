/*
 * Closed set of pairing UI states, where Success carries a daemon label and Error a message, so
 * `when` over it can be exhaustive.
 */
package com.galdarel.app.ui.pairing

sealed class PairingUiState {
    object Idle : PairingUiState()
    object Enrolling : PairingUiState()

    data class Success(
        val daemonLabel: String,
    ) : PairingUiState()

    data class Error(
        val message: String,
    ) : PairingUiState()
}
