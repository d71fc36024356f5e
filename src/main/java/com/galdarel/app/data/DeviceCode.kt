package com.galdarel.app.data

/**
 * A device authorization (RFC 8628) as the issuer returned it: the [userCode] the person enters at
 * [verificationUri] (or opens [verificationUriComplete], which carries it), and the [deviceCode]
 * the app polls the token endpoint with every [intervalSeconds] until [expiresInSeconds] pass.
 */
data class DeviceCode(
    val deviceCode: String,
    val userCode: String,
    val verificationUri: String,
    val verificationUriComplete: String?,
    val expiresInSeconds: Int,
    val intervalSeconds: Int,
)
