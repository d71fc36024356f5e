package com.galdarel.app.service;

public final class DenyActionReceiverKt {
  /**
   * Eight seconds, expressed in milliseconds as a long.
   */
  private static final long RECEIVER_TIMEOUT_MS = 8000L;

  private static final String TAG = "DenyActionReceiver";
}
