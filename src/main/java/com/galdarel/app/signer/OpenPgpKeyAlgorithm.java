package com.galdarel.app.signer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The algorithm family of the key in an OpenPGP slot. */
public enum OpenPgpKeyAlgorithm {
  ED25519,
  RSA,
  /**
   * Elliptic-curve keys other than Ed25519, kept apart from UNKNOWN.
   */
  OTHER_EC,
  UNKNOWN;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
