package com.galdarel.app.signer

/**
 * In-memory remembered PIN: the raw PIN held in a [CharArray] together with
 * the time it was verified and the boot it was verified in.
 */
internal data class RememberedPin(
    val pin: CharArray,
    val verifiedAt: Long,
    val boot: Int,
)
