package com.galdarel.app.ui.keychain

import com.galdarel.app.data.KeychainKey

/**
 * Signs a raw digest with a keychain key.
 */
interface OpenPgpDigestSigner {
    suspend fun sign(key: KeychainKey, digest: ByteArray): ByteArray
}
