package com.galdarel.app.signer

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * [AppSigner] backed by a YubiKey's OpenPGP applet (Ed25519 signing key).
 *
 * The caller supplies a [SignerUi] for PIN prompting and progress. Each signing call
 * opens a fresh OpenPGP handle, checks that the card's signing key is Ed25519 and
 * matches the expected public key, verifies the user's PIN, announces a required
 * touch, and then performs the operation.
 *
 * The public key is read via [readPublicKey] and cached; [publicKeyBytes] returns
 * that cached copy.
 */
class YubiKeyOpenPgpSigner(
    private val gateway: YubiKeyGateway,
    /** Maximum PIN entry attempts before we treat the card as blocked. */
    private val maxPinAttempts: Int = 3,
    /**
     * Optional PIN cache. When non-null and remembered PINs are allowed, the first
     * attempt reuses a remembered PIN for the expected key and skips the `NeedsPin`
     * prompt; a PIN entered by the user is stored after a successful operation. A
     * wrong or blocked PIN makes the cache forget the key. Null disables caching.
     */
    private val pinCache: YubiKeyPinCache? = null,
) : AppSigner {

    override val backendId: String = "yubikey-openpgp"

    /**
     * Signing-key public bytes last read from the card; returned by [publicKeyBytes].
     */
    @Volatile
    private var cachedPublicKey: ByteArray? = null

    /**
     * Throws IllegalStateException until readPublicKey or a signing call has read the key
     * successfully.
     */
    override suspend fun publicKeyBytes(): ByteArray =
        cachedPublicKey
            ?: error("YubiKey public key not read yet — call readPublicKey(ui) first")

    /**
     * Reads the OpenPGP signing public key (after checking it is Ed25519) and caches it
     * for [publicKeyBytes].
     */
    suspend fun readPublicKey(ui: SignerUi): ByteArray {
        return gateway.withOpenPgp(ui) { handle ->
            requireEd25519(handle, ui)
            val bytes = handle.publicKey(OpenPgpKeyRef.SIG)
            cachedPublicKey = bytes
            bytes
        }
    }

    /**
     * Sign [message] with the YubiKey OpenPGP Ed25519 signing key.
     *
     * A PIN remembered in [pinCache] may be used on the first attempt. On [WrongPin] we
     * re-prompt (up to [maxPinAttempts]); on 0 remaining or a [PinBlockedException] the
     * error is reported to [ui] and rethrown.
     */
    override suspend fun sign(message: ByteArray, ui: SignerUi): ByteArray =
        withFreshVerifiedCard(ui, allowRememberedPin = true) { h, _ ->
            ui.onEvent(SignerEvent.Signing)
            val signature = h.sign(message)
            // A cancellation during the card operation surfaces as CancellationException before
            // Done is reported.
            currentCoroutineContext().ensureActive()
            ui.onEvent(SignerEvent.Done)
            signature
        }

    /**
     * Holder for a [signWithApproval] result — the signature and the approval proof.
     */
    data class ApprovedSignature(val signature: ByteArray, val approvalProof: ByteArray)

    /**
     * Like [sign] but ALSO produces an approval-proof signature: after `message` is
     * signed, the PIN is verified again and the YubiKey signs `approvalBytes(signature)`.
     *
     * [validatePublicKey] is applied to the expected key and to the card's key before
     * the PIN is sent. The card's key must equal [expectedKey] (or, when absent, the key
     * read via [readPublicKey]) before the PIN is sent.
     */
    suspend fun signWithApproval(
        message: ByteArray,
        ui: SignerUi,
        validatePublicKey: (ByteArray) -> Unit = {},
        expectedKey: ByteArray? = null,
        allowRememberedPin: Boolean = false,
        approvalBytes: (signature: ByteArray) -> ByteArray,
    ): ApprovedSignature =
        withFreshVerifiedCard(ui, validatePublicKey, expectedKey, allowRememberedPin) { h, pin ->
            ui.onEvent(SignerEvent.Signing)
            val signature = h.sign(message)
            // Stops before the second PIN check if the caller was cancelled during the first
            // signature.
            currentCoroutineContext().ensureActive()
            // Re-verify the PIN before signing the approval proof.
            if (h.verifyPin(pin) != PinVerifyResult.Success) {
                // This is not a WrongPin, so it falls through to the general catch with no
                // re-prompt, and the first signature is never returned.
                throw SignerCancelledException("YubiKey PIN verification failed")
            }
            // The proof covers bytes derived from the signature just made, which ties the two
            // signatures together.
            val proof = h.sign(approvalBytes(signature))
            currentCoroutineContext().ensureActive()
            ui.onEvent(SignerEvent.Done)
            ApprovedSignature(signature = signature, approvalProof = proof)
        }

    /**
     * Open a fresh [OpenPgpCardHandle] under [ui]-driven PIN prompting, then invoke
     * [operation]. Used by [sign] and [signWithApproval].
     *
     * [validatePublicKey] runs on the expected key and again on the public key read from
     * the selected card, in both cases BEFORE any PIN is sent to the card. Each attempt's
     * PIN buffer is overwritten with zeros before leaving this function or retrying.
     */
    private suspend fun <T> withFreshVerifiedCard(
        ui: SignerUi,
        validatePublicKey: (ByteArray) -> Unit = {},
        expectedKey: ByteArray? = null,
        allowRememberedPin: Boolean = false,
        operation: suspend (OpenPgpCardHandle, CharArray) -> T,
    ): T {
        // Copied so that later changes to the caller's array cannot alter what the card is
        // compared against or the cache key. With no expectedKey, this opens its own card session
        // through readPublicKey first.
        val expectedPublicKey = (expectedKey ?: readPublicKey(ui)).copyOf()
        // An Ed25519 public key is 32 bytes, so any other length is rejected before a card is
        // opened or a PIN is requested.
        require(expectedPublicKey.size == 32) { "Invalid registered YubiKey public key" }
        validatePublicKey(expectedPublicKey)
        var attempt = 0
        var lastRemaining: Int? = null
        while (true) {
            attempt++
            // Only the first attempt may use a remembered PIN.
            val remembered = if (attempt == 1) {
                // A null result falls through to a prompt. sign allows remembered PINs, while
                // signWithApproval allows them only when asked.
                pinCache?.recalled(expectedPublicKey, fresh = !allowRememberedPin)
            } else null
            val pin = if (remembered != null) {
                ui.onEvent(SignerEvent.UsingRememberedPin)
                remembered
            } else {
                // Drop any previously discovered card before prompting for the PIN.
                gateway.discardInitialDevice()
                ui.onEvent(SignerEvent.NeedsPin(attemptsRemaining = lastRemaining))
                ui.requestPin(lastRemaining)
            }
            try {
                val result = gateway.withOpenPgp(ui) { h ->
                    requireEd25519(h, ui)
                    val selectedPublicKey = h.publicKey(OpenPgpKeyRef.SIG)
                    // The key must match before verifyPin runs, so a PIN meant for one card is
                    // never sent to a different card.
                    if (!selectedPublicKey.contentEquals(expectedPublicKey)) {
                        throw IllegalArgumentException(
                            "The connected YubiKey changed. " +
                                "Retry with the original key. No approval was sent."
                        )
                    }
                    validatePublicKey(selectedPublicKey)
                    // Only a key that matched and passed validation is cached.
                    cachedPublicKey = selectedPublicKey.copyOf()
                    when (val v = h.verifyPin(pin)) {
                        is PinVerifyResult.Success -> {
                            // The touch prompt is announced before operation because the card
                            // waits for the touch inside sign.
                            if (h.uifRequired(OpenPgpKeyRef.SIG)) ui.onEvent(SignerEvent.TouchRequired)
                            operation(h, pin)
                        }
                        is PinVerifyResult.WrongPin -> throw WrongPin(v.attemptsRemaining)
                        is PinVerifyResult.Blocked -> throw PinBlockedException()
                    }
                }
                // A remembered PIN is not stored again. A failure in the cache is swallowed so
                // that it cannot undo a signature that has already been produced.
                if (remembered == null) {
                    // Store only after everything, including the approval proof, succeeds.
                    runCatching { pinCache?.remember(expectedPublicKey, pin) }
                }
                pin.fill('\u0000')
                return result
            } catch (e: WrongPin) {
                pin.fill('\u0000')
                pinCache?.forget(expectedPublicKey) // don't keep a wrong PIN
                lastRemaining = e.remaining
                // Stops on whichever limit comes first. With the default of 3, a third wrong PIN
                // ends with PinBlockedException even if the card still reports attempts left. When
                // remaining is null, only maxPinAttempts bounds the loop.
                if (lastRemaining == 0 || attempt >= maxPinAttempts) {
                    val blocked = PinBlockedException()
                    ui.onEvent(SignerEvent.Error(blocked.message ?: "PIN blocked", blocked))
                    throw blocked
                }
            } catch (e: PinBlockedException) {
                pin.fill('\u0000')
                pinCache?.forget(expectedPublicKey)
                ui.onEvent(SignerEvent.Error(e.message ?: "PIN blocked", e))
                throw e
            } catch (t: Throwable) {
                pin.fill('\u0000')
                throw t
            }
        }
    }

    /**
     * Fails unless the card's OpenPGP signing key is Ed25519.
     *
     * [ui] receives a [SignerEvent.Error] for any non-Ed25519 algorithm before
     * [UnsupportedSignerAlgorithmException] is thrown.
     */
    private suspend fun requireEd25519(h: OpenPgpCardHandle, ui: SignerUi) {
        val algo = h.algorithm(OpenPgpKeyRef.SIG)
        if (algo != OpenPgpKeyAlgorithm.ED25519) {
            val e = UnsupportedSignerAlgorithmException(algo)
            ui.onEvent(SignerEvent.Error(e.message ?: "Unsupported algorithm", e))
            throw e
        }
    }

    /**
     * remaining is null when the card gives no count.
     */
    class WrongPin(val remaining: Int?) : Exception()
}
