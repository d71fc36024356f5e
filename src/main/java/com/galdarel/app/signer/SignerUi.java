package com.galdarel.app.signer;

import kotlin.coroutines.Continuation;

/**
 * The UI surface signer operations drive: [onEvent] reports progress, [requestPin] asks the user
 * for a PIN.
 */
public interface SignerUi {
  /**
   * Report a progress event; this is a suspending call, so callers must run in a coroutine.
   */
  Object onEvent(SignerEvent event, Continuation $completion);

  /** @param retries the remaining retry count, or null for a first prompt. */
  Object requestPin(Integer retries, Continuation $completion);
}
