package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** How the app wakes to fetch inbox requests. */
public enum WakeMode {
  /** Polling. */
  Polling,

  /** Woken by an FCM message. */
  Fcm,

  /** Legacy ntfy wake. */
  LegacyNtfy;

  /**
   * Entries follow declaration order: Polling, Fcm, then LegacyNtfy; inserting constants shifts
   * ordinals.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
