package com.galdarel.app.data

/**
 * The OpenPGP identity a keychain key was enrolled with. The creation time is kept so a
 * re-enrollment rebuilds the same key packet, and with it the same fingerprint and keygrip.
 */
data class OpenPgpMetadata(
    val uid: String,
    val fingerprint: String,
    val keygrip: String,
    val createdAtEpochSeconds: Long,
)
