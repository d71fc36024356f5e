/*
 * Keeps a private copy of an Ed25519 seed, derives the public key once at construction, and signs
 * each message with a fresh Bouncy Castle signer; signWithoutAuth adds no separate step and just
 * delegates to sign.
 */
package com.galdarel.app.data

import java.io.IOException

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/** Software-backed Ed25519 device key signer. */
class SoftwareDeviceKeyManager(seed: ByteArray) {
    /**
     * Copied so later writes to the caller's array cannot change the signing key.
     */
    private val secret = seed.copyOf()
    private val publicKey: ByteArray =
        Ed25519PrivateKeyParameters(secret, 0).generatePublicKey().encoded

    fun publicKeyBytes(): ByteArray = publicKey

    @Throws(IOException::class)
    fun sign(message: ByteArray): ByteArray =
        Ed25519PrivateKeyParameters(secret).let { key ->
            Ed25519Signer().let { signer ->
                signer.init(true, key)
                signer.update(message, 0, message.size)
                signer.generateSignature()
            }
        }

    @Throws(IOException::class)
    fun signWithoutAuth(message: ByteArray): ByteArray = sign(message)
}
