package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The approval gate a request requires before it is signed. */
public enum ApprovalLevel {
  /** A single tap. */
  Tap,

  /** Fingerprint via BiometricPrompt. */
  Fingerprint,

  /** Hardware approval with a YubiKey. */
  YubiKey;

  /**
   * Built once from values(); getEntries returns this same list on every call.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
