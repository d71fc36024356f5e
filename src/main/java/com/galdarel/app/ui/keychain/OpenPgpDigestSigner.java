package com.galdarel.app.ui.keychain;

import com.galdarel.app.data.KeychainKey;

import kotlin.coroutines.Continuation;

/**
 * Signs a raw digest with a keychain key.
 */
public interface OpenPgpDigestSigner {
    /**
     * A suspending call: the result comes back through the continuation, or is returned directly
     * when it does not suspend.
     */
    Object sign(KeychainKey key, byte[] digest, Continuation<?> continuation);
}
