/*
 * Names the OpenPGP key slots the card handle reads and signs with; SIG is the only slot defined.
 */
package com.galdarel.app.signer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** OpenPGP key slots. */
public enum OpenPgpKeyRef {
  SIG;

  /**
   * Built once from values() and shared by every getEntries call.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
