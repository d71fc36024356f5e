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
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Manages generation and signing for Signet keys in the app-managed keychain.
 *
 * ## Architecture
 *
 * Keychain keys are Ed25519 keys managed entirely by the app. The raw private key
 * bytes are never persisted — they are immediately encrypted with an Android Keystore
 * key (AES-256-GCM) and only plaintext-resident in memory during key generation and
 * signing ops. Signing through [sign] is gated by a biometric prompt.
 */
class KeychainKeyManager(private val context: Context) {

    companion object {
        /**
         * One wrapping key serves every keychain key; a different alias could not decrypt secrets
         * already stored.
         */
        private const val KEYSTORE_ALIAS = "signet_keychain_wrap_v1"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        /**
         * Must match the tag length used when wrapping, or decryption fails the tag check.
         */
        private const val GCM_TAG_LENGTH = 128 // bits

        /**
         * Sign a message with an Ed25519 private key seed.
         */
        fun signWithSecret(secret: ByteArray, message: ByteArray): ByteArray {
            // The secret must be a 32-byte Ed25519 seed.
            val privateKey = Ed25519PrivateKeyParameters(secret)
            val signer = Ed25519Signer()
            signer.init(true, privateKey)
            signer.update(message, 0, message.size)
            // Ed25519 signatures are always 64 bytes.
            return signer.generateSignature()
        }
    }

    // ---------------------------------------------------------------------------
    // Android Keystore helpers
    // ---------------------------------------------------------------------------

    /**
     * Ensure the Android Keystore wrapping key exists, StrongBox-backed when
     * [strongBox] is true. Creates a new AES-256-GCM key if not yet present.
     *
     * Call this before any first wrap/unwrap operation.
     */
    private fun ensureKeystoreKeyExists(strongBox: Boolean) {
        // A KeyStore instance must be loaded before use; the Android Keystore takes null
        // parameters.
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).also { it.load(null) }
        // An existing key is reused as is, so the strongBox flag only matters the first time the
        // alias is created.
        if (ks.containsAlias(KEYSTORE_ALIAS)) return

        val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        val spec = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setIsStrongBoxBacked(strongBox)
            .build()

        keyGen.init(spec)
        keyGen.generateKey()
    }

    /**
     * Load the wrapping key from the Android Keystore.
     */
    private fun loadKeystoreKey(): SecretKey {
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).also { it.load(null) }
        // The alias must already exist; a missing entry yields null and this cast throws.
        return (ks.getEntry(KEYSTORE_ALIAS, null) as KeyStore.SecretKeyEntry).secretKey
    }

    // ---------------------------------------------------------------------------
    // Biometric authentication
    // ---------------------------------------------------------------------------

    /**
     * Show a biometric prompt and suspend until the user authenticates or the
     * prompt reports an error.
     *
     * @param activity FragmentActivity for the BiometricPrompt API.
     * @return Unit on success.
     * @throws SigningCancelledException on any authentication error, including cancellation.
     */
    private suspend fun promptBiometric(
        activity: FragmentActivity,
    ) = suspendCancellableCoroutine<Unit> { cont ->
        val executor = ContextCompat.getMainExecutor(activity)
        // Callbacks run on the main thread through the executor above.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(
                result: BiometricPrompt.AuthenticationResult,
            ) {
                cont.resume(Unit)
            }
            override fun onAuthenticationFailed() {
                // Called on non-matching biometric; prompt stays open — don't resume.
            }
            // Pressing the negative button also arrives here, so user cancellation and hardware
            // errors both surface as SigningCancelledException.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                cont.resumeWithException(
                    SigningCancelledException("Biometric error: $errString")
                )
            }
        }
        val prompt = BiometricPrompt(activity, executor, callback)
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_prompt_title))
            .setSubtitle(activity.getString(R.string.biometric_prompt_subtitle))
            .setNegativeButtonText(activity.getString(R.string.biometric_prompt_negative))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
        prompt.authenticate(promptInfo)
        // Registered after authenticate so that cancelling the coroutine also dismisses the
        // prompt; otherwise the dialog would stay open with nothing waiting on its result.
        cont.invokeOnCancellation { prompt.cancelAuthentication() }
    }

    // ---------------------------------------------------------------------------
    // Wrap
    // ---------------------------------------------------------------------------

    /**
     * Encrypt raw Ed25519 private key bytes with the Android Keystore.
     *
     * @param privateKeyBytes 32-byte raw Ed25519 seed (never persisted in raw form).
     * @return [WrappedSecret] containing the raw ciphertext and iv.
     */
    private fun wrapSecret(privateKeyBytes: ByteArray): WrappedSecret {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, so the cipher picks a fresh random one on each init; it must be read
        // back and stored.
        cipher.init(Cipher.ENCRYPT_MODE, loadKeystoreKey())
        // GCM appends the tag: 32 seed bytes + 128/8 tag bytes = 48 bytes of ciphertext.
        val ciphertext = cipher.doFinal(privateKeyBytes)
        val iv = cipher.iv
        return WrappedSecret(ciphertext, iv)
    }

    // ---------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------

    /**
     * Generate a new software-backed Ed25519 keychain key.
     *
     * ## Flow
     * 1. Generate a 32-byte random Ed25519 private key (seed).
     * 2. Encrypt the seed with the Android Keystore wrapping key (AES-256-GCM).
     * 3. Derive the public key.
     * 4. Return [GeneratedSoftwareKey] with Base64-encoded public key and wrapped secret.
     *
     * @return [GeneratedSoftwareKey] — never null.
     */
    fun generateSoftwareKey(): GeneratedSoftwareKey {
        val keyBytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        // Attempt StrongBox first; fall back to a TEE-backed key if StrongBox is unavailable.
        try {
            ensureKeystoreKeyExists(strongBox = true)
        } catch (e: StrongBoxUnavailableException) {
            // StrongBoxUnavailableException is raised when a StrongBox key cannot be generated;
            // the retry creates the same alias without StrongBox.
            ensureKeystoreKeyExists(strongBox = false)
        }
        val wrapped = wrapSecret(keyBytes)
        // Derive public key from the raw seed.
        val publicKeyBytes = Ed25519PrivateKeyParameters(keyBytes, 0).generatePublicKey().encoded
        // Must stay after both wrapping and public key derivation, which still read the seed.
        keyBytes.fill(0) // Zero out the raw key before it garbage collects.

        return GeneratedSoftwareKey(
            pubkeyB64 = Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP),
            wrappedSecretB64 = Base64.encodeToString(wrapped.ciphertext, Base64.NO_WRAP),
            wrappedSecretIvB64 = Base64.encodeToString(wrapped.iv, Base64.NO_WRAP),
        )
    }

    /**
     * Sign a message with a keychain key after a biometric prompt.
     *
     * @param key The stored [KeychainKey].
     * @param message The bytes to sign.
     * @param activity FragmentActivity — required for biometric prompt.
     * @return Raw Ed25519 signature bytes.
     * @throws SigningCancelledException if the biometric prompt reports an error.
     */
    suspend fun sign(
        key: KeychainKey,
        message: ByteArray,
        activity: FragmentActivity,
    ): ByteArray {
        // Throws before any decryption, so a cancelled prompt never exposes the seed.
        promptBiometric(activity)
        return signWithoutAuth(key, message)
    }

    /**
     * Sign a message with a keychain key WITHOUT biometric prompt.
     *
     * The wrapped secret is decrypted with the Android Keystore wrapping key,
     * used for signing and zeroed afterwards.
     *
     * @param key The stored [KeychainKey].
     * @param message The bytes to sign.
     * @return Raw Ed25519 signature bytes.
     */
    fun signWithoutAuth(key: KeychainKey, message: ByteArray): ByteArray {
        // Keys stored without a software secret cannot be signed here.
        val wrappedSecretB64 = key.wrappedSecretB64
            ?: throw IllegalStateException("Keychain key ${key.keyId} has no software secret")
        val wrappedSecretIvB64 = key.wrappedSecretIvB64
            ?: throw IllegalStateException("Keychain key ${key.keyId} has no software secret IV")
        val ciphertext = Base64.decode(wrappedSecretB64, Base64.NO_WRAP)
        val iv = Base64.decode(wrappedSecretIvB64, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, loadKeystoreKey(), GCMParameterSpec(GCM_TAG_LENGTH, iv))
        // Throws AEADBadTagException if the ciphertext, IV or wrapping key do not match; no
        // plaintext exists yet to zero.
        val plainKey = cipher.doFinal(ciphertext)
        return try {
            signWithSecret(plainKey, message)
        } finally {
            // Runs even when signing throws, so the seed is wiped on every path after decryption.
            plainKey.fill(0)
        }
    }

    // ---------------------------------------------------------------------------
    // Data types
    // ---------------------------------------------------------------------------

    /** Result of [generateSoftwareKey] — contains everything needed to persist the key. */
    data class GeneratedSoftwareKey(
        val pubkeyB64: String,
        val wrappedSecretB64: String,
        val wrappedSecretIvB64: String,
    )

    /** Opaque wrapped secret + iv from the Android Keystore. */
    data class WrappedSecret(
        val ciphertext: ByteArray,
        val iv: ByteArray,
    )
}
