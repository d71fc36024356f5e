package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** How a request reached the phone. */
public enum InboxOrigin {
  /** Submitted directly. */
  Direct,

  /** Relayed through the reflector. */
  Reflector;

  /**
   * Built once at class load, in declaration order: Direct, then Reflector.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
