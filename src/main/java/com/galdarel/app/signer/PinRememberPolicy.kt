/*
 * Holds the PIN storage mode plus timeout and stillness seconds, defaulting to off.
 */
package com.galdarel.app.signer

data class PinRememberPolicy(
    val storage: PinStorage = PinStorage.OFF,
    val timeoutSeconds: Long = 300,
    val stillSeconds: Long = 0,
)
