package com.galdarel.app.signer;

import kotlin.coroutines.Continuation;

/** A backend that signs opaque approval bytes. */
public interface ApprovalSigner {
  /** The public half of the signing key. */
  Object publicKeyBytes(Continuation $completion);

  /** Sign [bytes] behind the user step driven through [ui]. */
  Object sign(byte[] bytes, SignerUi ui, Continuation $completion);

  /** Sign [bytes] without user presence. */
  Object signWithoutAuth(byte[] bytes, Continuation $completion);
}
