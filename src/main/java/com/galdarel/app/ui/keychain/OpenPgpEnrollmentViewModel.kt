package com.galdarel.app.ui.keychain

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarel.app.data.KeychainStore
import com.galdarel.app.data.OpenPgpMetadata
import java.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uniffi.signet_mobile_core.openpgpExportAssemble
import uniffi.signet_mobile_core.openpgpExportPrepare

/**
 * Drives OpenPGP subkey enrollment for one keychain key. It wraps the core's
 * prepare/assemble split: `openpgpExportPrepare` yields the certify digest,
 * `signer` signs that digest on the device, and `openpgpExportAssemble` builds the
 * armored output shown here.
 *
 * On success the subkey identity (UID / fingerprint / keygrip) is persisted to the key's
 * `KeychainKey.openpgp` block.
 *
 * The core calls run on [cryptoDispatcher]; `signer.sign` runs on the launched
 * coroutine's context.
 */
class OpenPgpEnrollmentViewModel(
    private val keychainStore: KeychainStore,
    private val signer: OpenPgpDigestSigner,
    private val nowEpochSeconds: () -> Long = { Instant.now().epochSecond },
    private val cryptoDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {

    sealed class State {
        /** No enrollment in progress — the UI is free to open the capture screen. */
        object Dismissed : State()

        /** The capture input (a single User ID) is open for one key. */
        data class Editing(val forKeyId: String, val suggestedUid: String) : State()

        object Working : State()
        data class Done(val keyId: String, val result: OpenPgpExportResult) : State()
        data class Failed(val message: String) : State()
    }

    private val _state = MutableStateFlow<State>(State.Dismissed)
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Open the capture input for one key.
     */
    fun begin(keyId: String, suggestedUid: String) {
        _state.value = State.Editing(keyId, suggestedUid)
    }

    /**
     * Close the capture input, whatever the current state.
     */
    fun dismiss() {
        _state.value = State.Dismissed
    }

    /**
     * Enroll an OpenPGP subkey for [keyId] under [uid]: prepare (digest), sign,
     * assemble (build the armored output). On success, persists the `OpenPgpMetadata`
     * onto the key via `KeychainStore.upsert` and lands `Done`; any failure lands `Failed`.
     */
    fun enroll(keyId: String, uid: String) {
        // Working is set before the launch, so the UI sees it at once, before any suspension.
        _state.value = State.Working
        viewModelScope.launch {
            _state.value = try {
                State.Done(keyId, runEnroll(keyId, uid))
            } catch (e: Exception) {
                // Empty UIDs, unknown keys, bad Base64 and core or signer errors all land here; a
                // null message gets the fallback text.
                State.Failed(e.message ?: "OpenPGP enrollment failed")
            }
        }
    }

    /** Runs the full enrollment for one key and returns the armored result. */
    suspend fun runEnroll(keyId: String, uid: String): OpenPgpExportResult {
        // Only the trimmed UID is used from here on: in both core calls, the stored metadata and
        // the result.
        val cleanUid = uid.trim()
        require(cleanUid.isNotEmpty()) { "User ID must not be empty" }
        val key = keychainStore.findByKeyId(keyId) ?: error("No keychain key $keyId")
        val pub = Base64.decode(key.pubkeyB64, Base64.NO_WRAP)
        // A stored creation time is reused on re-enrollment; only a key with no `openpgp` block
        // takes the current time.
        val createdAt = key.openpgp?.createdAtEpochSeconds ?: nowEpochSeconds()
        // Prepare and assemble get the same pub, UID and createdAt, because the signature covers
        // the digest built from those inputs.
        val prep = withContext(cryptoDispatcher) { openpgpExportPrepare(pub, cleanUid, createdAt.toULong()) }
        val sig = signer.sign(key, prep.digest)
        // Assemble runs before upsert, so any failure before this point leaves the stored key
        // unchanged.
        val armored = withContext(cryptoDispatcher) {
            openpgpExportAssemble(pub, cleanUid, createdAt.toULong(), sig)
        }
        // Persist the OpenPGP identity block onto the key as stored now, since a grant may have
        // changed it while signing was suspended; `copy(openpgp = ...)` keeps every other field.
        keychainStore.upsert(
            (keychainStore.findByKeyId(keyId) ?: error("No keychain key $keyId"))
                .copy(openpgp = OpenPgpMetadata(cleanUid, prep.fingerprint, prep.keygrip, createdAt)),
        )
        return OpenPgpExportResult(armored, prep.fingerprint, prep.keygrip, cleanUid)
    }
}

/**
 * Derive a User ID from a key's label and, when known, an email:
 * `<trimmed label or "Signet Key"> <email>` when [email] is a non-blank
 * value, else just the trimmed label (or `"Signet Key"`).
 */
fun suggestOpenPgpUid(keyLabel: String, email: String?): String {
    // A blank label falls back, so (" ", null) gives "Signet Key" with no email part.
    val name = keyLabel.trim().ifEmpty { "Signet Key" }
    val cleanEmail = email?.trim().orEmpty()
    return if (cleanEmail.isNotEmpty()) "$name <$cleanEmail>" else name
}
