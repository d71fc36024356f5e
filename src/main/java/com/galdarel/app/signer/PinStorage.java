package com.galdarel.app.signer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * How the YubiKey PIN is remembered: [OFF] not kept, [MEMORY] kept in process memory,
 * [ENCRYPTED] persisted in encrypted form.
 */
public enum PinStorage {
  OFF,
  MEMORY,
  ENCRYPTED;

  /**
   * Declared from least to most persistent: OFF, MEMORY, then ENCRYPTED.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
