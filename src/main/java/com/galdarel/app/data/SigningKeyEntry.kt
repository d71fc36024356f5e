/*
 * Holds one signing key's stored record; the key counts as active until a revocation time is set.
 */
package com.galdarel.app.data

data class SigningKeyEntry(
    val keyId: String,
    val deviceId: String,
    val name: String,
    val algorithm: String,
    val publicMaterialJson: String,
    val origin: String,
    val createdAt: String,
    val revokedAt: String?,
) {
    val isActive: Boolean get() = revokedAt == null
}
