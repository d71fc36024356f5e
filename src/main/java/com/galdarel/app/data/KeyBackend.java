/*
 * Lists the two signing backends a key can use: software or a YubiKey.
 */
package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The signing backend for a key. */
public enum KeyBackend {
  SOFTWARE,
  YUBIKEY;

  /**
   * Built once from values(), so getEntries returns the same cached list on every call.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
