package com.galdarel.app.signer

/**
 * Access to a YubiKey for signing; only withOpenPgp has no default body.
 * By default awaitRemoval returns at once, and close and discardInitialDevice do nothing.
 */
interface YubiKeyGateway {
    /** Suspend until the key is removed. */
    suspend fun awaitRemoval() {}

    /** Release any held resources. */
    fun close() {}

    /**
     * Wait for a YubiKey approval tap. Unless an implementation overrides it, awaiting an
     * approval tap always throws.
     */
    suspend fun waitForApprovalTap() {
        throw UnsupportedOperationException("NFC tap discovery unavailable")
    }

    /** Discard the initially connected device. */
    fun discardInitialDevice() {}

    /** Run [block] against an OpenPGP session on a discovered YubiKey. */
    suspend fun <T> withOpenPgp(ui: SignerUi, block: suspend (OpenPgpCardHandle) -> T): T
}
