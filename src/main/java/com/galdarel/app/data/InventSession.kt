package com.galdarel.app.data

/**
 * A sign-in session.
 *
 * @param expiresAt Unix seconds at which [accessToken] stops being accepted.
 */
data class InventSession(
    val accessToken: String,
    val refreshToken: String?,
    val expiresAt: Long,
    val email: String?,
    val name: String?,
) {
    /** Human-readable label for the account. */
    val label: String get() = email ?: name ?: "Orbit account"
}
