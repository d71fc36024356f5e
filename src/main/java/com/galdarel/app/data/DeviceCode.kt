package com.galdarel.app.data

/**
 * A device-authorization code (RFC 8628): the user code and where to enter it, plus the
 * device code that the token endpoint is polled with.
 */
data class DeviceCode(
    val deviceCode: String,
    val userCode: String,
    val verificationUri: String,
    /** The verification URI with the user code filled in; null when the server sent none. */
    val verificationUriComplete: String?,
    val expiresInSeconds: Int,
    val intervalSeconds: Int,
)
