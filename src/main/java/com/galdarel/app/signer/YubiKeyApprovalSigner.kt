package com.galdarel.app.signer

/**
 * [ApprovalSigner] backed by a YubiKey OpenPGP card. Every [sign] is
 * delegated to the wrapped [YubiKeyOpenPgpSigner].
 *
 * [signWithoutAuth] is not supported and always throws, since every
 * OpenPGP signature needs the key present and PIN-verified.
 */
class YubiKeyApprovalSigner(
    private val signer: YubiKeyOpenPgpSigner,
) : ApprovalSigner {

    /**
     * The ui is passed through unchanged, so all prompting happens in the wrapped signer.
     */
    override suspend fun sign(
        bytes: ByteArray,
        ui: SignerUi,
    ): Signature = signer.sign(bytes, ui)

    /**
     * The Nothing return type shows callers at compile time that this never returns normally.
     */
    override suspend fun signWithoutAuth(
        bytes: ByteArray,
    ): Nothing = throw UnsupportedOperationException(
        "YubiKeyApprovalSigner cannot sign without user interaction — every " +
            "OpenPGP signature requires the key to be present and PIN-verified. " +
            "See mobile/android/docs/yubikey-backend.org for the " +
            "background-polling follow-up.",
    )

    override suspend fun publicKeyBytes(): Pair<ByteArray, ByteArray> = signer.publicKeyBytes()
}
