/*
 * Plain value that SigningKeyHintsStore matches by daemonId plus keyId and persists as JSON.
 */
package com.galdarel.app.data

data class SigningKeyHint(
    val daemonId: String,
    val keyId: String,
    val name: String,
    val pubkeyB64: String
)
