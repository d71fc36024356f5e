package com.galdarel.app.signer;

import kotlin.coroutines.Continuation;

/** A signer backed by a key held by the app. */
public interface AppSigner {
  /** Identifier of the signing backend. */
  String getBackendId();

  /** The public half of the signing key. */
  Object publicKeyBytes(Continuation $completion);

  /** Sign [bytes], driving any user interaction through [ui]. */
  Object sign(byte[] bytes, SignerUi ui, Continuation $completion);
}
