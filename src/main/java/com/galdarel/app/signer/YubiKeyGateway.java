package com.galdarel.app.signer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Access to a YubiKey for signing; only withOpenPgp has no default body.
 */
public interface YubiKeyGateway {
  /** Suspend until the key is removed. */
  Object awaitRemoval(Continuation $completion);

  /** Release any held resources. */
  void close();

  /** Wait for a YubiKey approval tap. */
  Object waitForApprovalTap(Continuation $completion);

  /** Discard the initially connected device. */
  void discardInitialDevice();

  /** Run [block] against an OpenPGP session on a discovered YubiKey. */
  <T> Object withOpenPgp(SignerUi ui, Function2 block, Continuation $completion);

  /**
   * By default awaitRemoval returns at once, and close and discardInitialDevice do nothing.
   */
  public static final class DefaultImpls {
    public static Object awaitRemoval(YubiKeyGateway $this, Continuation $completion) {
      return Unit.INSTANCE;
    }

    public static void close(YubiKeyGateway $this) {
    }

    public static void discardInitialDevice(YubiKeyGateway $this) {
    }

    /**
     * Unless an implementation overrides it, awaiting an approval tap always throws.
     */
    public static Object waitForApprovalTap(YubiKeyGateway $this, Continuation $completion) {
      throw new UnsupportedOperationException("NFC tap discovery unavailable");
    }
  }
}
