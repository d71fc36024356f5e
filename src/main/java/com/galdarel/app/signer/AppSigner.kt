package com.galdarel.app.signer

/** A signer backed by a key held by the app. */
interface AppSigner {
    /** Identifier of the signing backend. */
    val backendId: String

    /** The public half of the signing key. */
    suspend fun publicKeyBytes(): ByteArray

    /** Sign [bytes], driving any user interaction through [ui]. */
    suspend fun sign(bytes: ByteArray, ui: SignerUi): ByteArray
}
