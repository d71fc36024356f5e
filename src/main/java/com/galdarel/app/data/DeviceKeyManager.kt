package com.galdarel.app.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Base64
import android.util.Log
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
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters

private const val TAG = "DeviceKeyManager"

/**
 * The phone's own keys: an Ed25519 device key that signs for the paired daemons, and an X25519
 * key that opens what the daemon and reflector seal to this phone. Both are software keys whose
 * 32-byte secrets are kept in [DeviceStore] only wrapped by an Android Keystore AES-256-GCM key,
 * next to their public halves; a secret is unwrapped for one operation and zeroed after it.
 */
class DeviceKeyManager(
    private val context: Context,
    private val deviceStore: DeviceStore,
) {
    fun hasKey(): Boolean = deviceStore.hasKey()

    /** Creates a new Ed25519 device key, replacing any stored one. */
    fun generateKey() {
        val seed = ByteArray(32).also { SecureRandom().nextBytes(it) }
        try {
            val (ciphertext, iv) = wrapSecret(seed)
            val publicKey = Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().encoded
            deviceStore.setWrappedKey(Base64.encodeToString(ciphertext, Base64.NO_WRAP))
            deviceStore.setWrappedKeyIv(Base64.encodeToString(iv, Base64.NO_WRAP))
            deviceStore.setPublicKey(Base64.encodeToString(publicKey, Base64.NO_WRAP))
        } finally {
            seed.fill(0)
        }
    }

    /** The raw 32-byte Ed25519 public key. */
    fun publicKeyBytes(): ByteArray =
        Base64.decode(deviceStore.getPublicKey() ?: throw IllegalStateException("No device key; pair this phone first"), Base64.NO_WRAP)

    /** Ed25519 signature over [message] with the device key, without a prompt. */
    fun signWithoutAuth(message: ByteArray): ByteArray =
        withSecret(deviceStore.getWrappedKey(), deviceStore.getWrappedKeyIv()) { seed ->
            SoftwareDeviceKeyManager(seed).signWithoutAuth(message)
        }

    /**
     * Signs after a strong-biometric prompt.
     *
     * @throws SigningCancelledException if the prompt reports an error or is dismissed.
     */
    suspend fun sign(message: ByteArray, activity: FragmentActivity): ByteArray {
        promptBiometric(activity)
        return signWithoutAuth(message)
    }

    fun hasX25519Key(): Boolean = deviceStore.hasX25519Key()

    /** Creates a new X25519 key-agreement key, replacing any stored one. */
    fun generateX25519Key() {
        val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
        try {
            val (ciphertext, iv) = wrapSecret(secret)
            val publicKey = X25519PrivateKeyParameters(secret, 0).generatePublicKey().encoded
            deviceStore.setX25519WrappedKey(Base64.encodeToString(ciphertext, Base64.NO_WRAP))
            deviceStore.setX25519WrappedKeyIv(Base64.encodeToString(iv, Base64.NO_WRAP))
            deviceStore.setX25519PublicKey(Base64.encodeToString(publicKey, Base64.NO_WRAP))
        } finally {
            secret.fill(0)
        }
    }

    /** The raw 32-byte X25519 public key. */
    fun x25519PublicKeyBytes(): ByteArray =
        Base64.decode(deviceStore.getX25519PublicKey() ?: throw IllegalStateException("No X25519 key; pair this phone first"), Base64.NO_WRAP)

    /** Runs [block] with the 32-byte X25519 secret, which is zeroed when the block returns. */
    fun <T> withX25519Secret(block: (ByteArray) -> T): T =
        withSecret(deviceStore.getX25519WrappedKey(), deviceStore.getX25519WrappedKeyIv(), block)

    /** As [withX25519Secret], for a block that suspends. */
    suspend fun <T> withX25519SecretSuspend(block: suspend (ByteArray) -> T): T {
        val secret = unwrapSecret(deviceStore.getX25519WrappedKey(), deviceStore.getX25519WrappedKeyIv())
        return try {
            block(secret)
        } finally {
            secret.fill(0)
        }
    }

    private fun <T> withSecret(wrappedB64: String?, ivB64: String?, block: (ByteArray) -> T): T {
        val secret = unwrapSecret(wrappedB64, ivB64)
        return try {
            block(secret)
        } finally {
            secret.fill(0)
        }
    }

    private fun unwrapSecret(wrappedB64: String?, ivB64: String?): ByteArray {
        if (wrappedB64 == null || ivB64 == null) throw IllegalStateException("No device key; pair this phone first")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, loadKeystoreKey(), GCMParameterSpec(GCM_TAG_LENGTH, Base64.decode(ivB64, Base64.NO_WRAP)))
        return cipher.doFinal(Base64.decode(wrappedB64, Base64.NO_WRAP))
    }

    /** Encrypts a secret under the Keystore key; returns the ciphertext (with GCM tag) and the IV. */
    private fun wrapSecret(secret: ByteArray): Pair<ByteArray, ByteArray> {
        try {
            ensureKeystoreKeyExists(strongBox = true)
        } catch (e: StrongBoxUnavailableException) {
            Log.i(TAG, "StrongBox unavailable; wrapping the device key in the TEE")
            ensureKeystoreKeyExists(strongBox = false)
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, loadKeystoreKey())
        return cipher.doFinal(secret) to cipher.iv
    }

    private fun ensureKeystoreKeyExists(strongBox: Boolean) {
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).also { it.load(null) }
        if (ks.containsAlias(KEYSTORE_ALIAS)) return
        val spec = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setIsStrongBoxBacked(strongBox)
            .build()
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE).apply {
            init(spec)
            generateKey()
        }
    }

    private fun loadKeystoreKey(): SecretKey {
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).also { it.load(null) }
        return (ks.getEntry(KEYSTORE_ALIAS, null) as KeyStore.SecretKeyEntry).secretKey
    }

    private suspend fun promptBiometric(activity: FragmentActivity) = suspendCancellableCoroutine<Unit> { cont ->
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                cont.resume(Unit)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                cont.resumeWithException(SigningCancelledException("Biometric error: $errString"))
            }
        }
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(R.string.biometric_prompt_title))
            .setSubtitle(context.getString(R.string.biometric_prompt_subtitle))
            .setNegativeButtonText(context.getString(R.string.biometric_prompt_negative))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
        prompt.authenticate(promptInfo)
        cont.invokeOnCancellation { prompt.cancelAuthentication() }
    }

    private companion object {
        /** Wraps both device secrets; a different alias could not unwrap the stored ones. */
        const val KEYSTORE_ALIAS = "signet_device_wrap_v1"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val GCM_TAG_LENGTH = 128
    }
}
