/*
 * Maps a YubiKit public key to an OpenPgpKeyAlgorithm, and returns raw Ed25519 bytes only when
 * that mapping says ED25519, so both functions share one test.
 */
package com.galdarel.app.signer

import com.yubico.yubikit.core.keys.EllipticCurveValues
import com.yubico.yubikit.core.keys.PublicKeyValues

internal fun yubiKeyPublicKeyAlgorithm(values: PublicKeyValues): OpenPgpKeyAlgorithm = when {
    // Checked before the plain Cv25519 branch, which would otherwise take Ed25519 as OTHER_EC; a
    // length other than 32 gives UNKNOWN.
    values is PublicKeyValues.Cv25519 && values.curveParams == EllipticCurveValues.Ed25519 ->
        if (values.bytes.size == 32) OpenPgpKeyAlgorithm.ED25519 else OpenPgpKeyAlgorithm.UNKNOWN
    values is PublicKeyValues.Ec -> OpenPgpKeyAlgorithm.OTHER_EC
    values is PublicKeyValues.Cv25519 -> OpenPgpKeyAlgorithm.OTHER_EC
    values is PublicKeyValues.Rsa -> OpenPgpKeyAlgorithm.RSA
    else -> OpenPgpKeyAlgorithm.UNKNOWN
}

/**
 * Raw 32-byte Ed25519 public key, only for the Cv25519-wrapped Ed25519 shape.
 * Other key types return null.
 */
internal fun yubiKeyEd25519PublicKeyBytes(values: PublicKeyValues): ByteArray? {
    val cv = values as? PublicKeyValues.Cv25519 ?: return null
    if (yubiKeyPublicKeyAlgorithm(values) != OpenPgpKeyAlgorithm.ED25519) return null
    return cv.bytes
}
