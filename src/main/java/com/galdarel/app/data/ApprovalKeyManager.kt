/*
 * Creates and uses a P-256 signing key in the Android keystore that only a strong biometric can
 * unlock. ensureKey makes the key once, trying StrongBox first and falling back to the ordinary
 * keystore. publicKeyB64 and sign both call ensureKey first, so callers need no setup step.
 * publicKeyB64 exports the public point for sharing. sign hands an initialised SHA256withECDSA
 * Signature to a BiometricPrompt and suspends until the prompt's callback resumes the coroutine
 * with signature bytes or an exception.
 */
package com.galdarel.app.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Base64
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.R
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class ApprovalKeyManager(private val context: Context) {
    fun ensureKey() {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        // An existing key is kept, so the exported public key stays the same across calls.
        if (keyStore.containsAlias(KEY_ALIAS)) return
        try {
            generate(strongBox = true)
        } catch (_: StrongBoxUnavailableException) {
            // Devices without StrongBox throw at generation time, and the key is then made in the
            // regular keystore with the same parameters.
            generate(strongBox = false)
        }
    }

    @Suppress("DEPRECATION")
    private fun generate(strongBox: Boolean) {
        // The key can only sign. A timeout of 0 means every signing operation needs its own
        // strong-biometric authentication, and enrolling a new biometric invalidates the key.
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_SIGN,
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setUserAuthenticationRequired(true)
            .setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG)
            .setInvalidatedByBiometricEnrollment(true)
            .setIsStrongBoxBacked(strongBox)
            .build()
        // The generated pair is stored under KEY_ALIAS inside the keystore, so the returned pair
        // is not kept.
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE).apply {
            initialize(spec)
            generateKeyPair()
        }
    }

    /**
     * Returns X9.63 uncompressed P-256 (0x04 || x || y) as standard Base64.
     */
    fun publicKeyB64(): String {
        ensureKey()
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        val certificate = keyStore.getCertificate(KEY_ALIAS)
        val publicKey = certificate.publicKey as ECPublicKey
        // Each coordinate is forced to exactly 32 bytes, so the encoding is always 1 + 32 + 32 =
        // 65 bytes.
        val x = publicKey.w.affineX.unsignedFixed(32)
        val y = publicKey.w.affineY.unsignedFixed(32)
        return Base64.encodeToString(byteArrayOf(0x04) + x + y, Base64.NO_WRAP)
    }

    suspend fun sign(message: ByteArray, activity: FragmentActivity): ByteArray {
        ensureKey()
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        val privateKey = keyStore.getKey(KEY_ALIAS, null) as PrivateKey
        val signature = Signature.getInstance("SHA256withECDSA")
        // With per-use authentication, initSign works before the user authenticates. Only after
        // the prompt succeeds can this Signature produce output, which is why it travels in the
        // CryptoObject.
        signature.initSign(privateKey)
        return suspendCancellableCoroutine { continuation ->
            val prompt = BiometricPrompt(
                activity,
                ContextCompat.getMainExecutor(activity),
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(code: Int, text: CharSequence) {
                        // Any prompt error, including the negative button, ends the call with
                        // SigningCancelledException. A single failed match is not handled here, so
                        // the prompt stays open.
                        continuation.resumeWithException(SigningCancelledException("Biometric error: $text"))
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        try {
                            // A missing crypto object raises IllegalStateException, which the
                            // catch turns into a failed resume.
                            val authenticatedSignature = result.cryptoObject?.signature
                                ?: error("Biometric result did not contain the approval key")
                            authenticatedSignature.update(message)
                            continuation.resume(authenticatedSignature.sign())
                        } catch (error: Exception) {
                            continuation.resumeWithException(error)
                        }
                    }
                },
            )
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.biometric_prompt_title))
                .setSubtitle("Authorize this exact Signet operation")
                .setNegativeButtonText(context.getString(R.string.biometric_prompt_negative))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build()
            prompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(signature))
            // Cancelling the waiting coroutine also dismisses the prompt.
            continuation.invokeOnCancellation { prompt.cancelAuthentication() }
        }
    }

    companion object {
        const val ORIGIN = "android-keystore-approval-v1"

        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "signet_approval_p256_v1"
    }
}

/**
 * toByteArray gives big-endian two's complement. A 32-byte value with its top bit set yields 33
 * bytes with a leading zero, which is cut off. A smaller value yields fewer bytes, which are
 * left-padded with zeros.
 */
private fun BigInteger.unsignedFixed(byteLength: Int): ByteArray {
    val bytes = toByteArray()
    val trimmed = if (bytes.size > byteLength) {
        bytes.copyOfRange(bytes.size - byteLength, bytes.size)
    } else {
        bytes
    }
    return ByteArray(byteLength - trimmed.size) + trimmed
}
