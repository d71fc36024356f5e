/*
 * Adapts a connected OpenPgpSession to OpenPgpCardHandle, so signing code can read a key's
 * algorithm and public key, check its touch policy, verify the user PIN and sign. Each per-key
 * call maps the reference through toYubiKitKeyRef before querying the session. PIN failures come
 * back as PinVerifyResult values rather than exceptions.
 */
package com.galdarel.app.signer

import com.yubico.yubikit.core.application.InvalidPinException
import com.yubico.yubikit.openpgp.KeyRef
import com.yubico.yubikit.openpgp.OpenPgpSession
import com.yubico.yubikit.openpgp.Uif

/**
 * [OpenPgpCardHandle] backed by a connected [OpenPgpSession] from
 * `yubikit-openpgp`, mapping our own [OpenPgpKeyRef] onto YubiKit's `KeyRef`.
 */
internal class YubiKitOpenPgpCardHandle(
    private val session: OpenPgpSession,
) : OpenPgpCardHandle {

    /**
     * The when has no else branch, so a new OpenPgpKeyRef value will not compile until it is
     * mapped here.
     */
    private fun toYubiKitKeyRef(ref: OpenPgpKeyRef): KeyRef = when (ref) {
        OpenPgpKeyRef.SIG -> KeyRef.SIG
    }

    override fun algorithm(ref: OpenPgpKeyRef): OpenPgpKeyAlgorithm =
        yubiKeyPublicKeyAlgorithm(session.getPublicKey(toYubiKitKeyRef(ref)))

    /**
     * Only Ed25519 keys yield bytes; any other key type throws, naming its algorithm.
     */
    override fun publicKey(ref: OpenPgpKeyRef): ByteArray {
        val publicKey = session.getPublicKey(toYubiKitKeyRef(ref))
        return yubiKeyEd25519PublicKeyBytes(publicKey)
            ?: throw UnsupportedSignerAlgorithmException(
                algorithm = yubiKeyPublicKeyAlgorithm(publicKey),
            )
    }

    override fun sign(payload: ByteArray): ByteArray = session.sign(payload)

    // Any UIF setting other than OFF requires a physical touch per signature.
    override fun uifRequired(ref: OpenPgpKeyRef): Boolean =
        session.getUif(toYubiKitKeyRef(ref)) != Uif.OFF

    override fun verifyPin(pin: CharArray): PinVerifyResult = try {
        session.verifyUserPin(pin, false)
        PinVerifyResult.Success
    } catch (exception: InvalidPinException) {
        // Zero or fewer attempts means the PIN is blocked; for example, 2 remaining gives
        // WrongPin(2).
        if (exception.attemptsRemaining <= 0) {
            PinVerifyResult.Blocked
        } else {
            PinVerifyResult.WrongPin(attemptsRemaining = exception.attemptsRemaining)
        }
    }
}
