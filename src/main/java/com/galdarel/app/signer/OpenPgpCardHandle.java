package com.galdarel.app.signer;

import com.yubico.yubikit.core.smartcard.ApduException;

/**
 * A live OpenPGP card session. Operations that declare [ApduException] let the caller read the
 * card's status word from the exception.
 */
public interface OpenPgpCardHandle {
  /** The algorithm of the key in [ref]'s slot. */
  OpenPgpKeyAlgorithm algorithm(OpenPgpKeyRef ref);

  /** The public half of the key in [ref]'s slot as raw bytes. */
  byte[] publicKey(OpenPgpKeyRef ref);

  /** Whether [ref]'s slot requires a touch. */
  boolean uifRequired(OpenPgpKeyRef ref) throws ApduException;

  /** Verify the user PIN. */
  PinVerifyResult verifyPin(char[] pin) throws ApduException;

  /** Sign [message] with the signature slot. */
  byte[] sign(byte[] message);
}
