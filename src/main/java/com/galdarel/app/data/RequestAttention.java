package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** How much attention a pending request needs, based on the time left before it expires. */
public enum RequestAttention {
  /** Ample time left. */
  Waiting,

  /** Running low. */
  Expiring,

  /** Close to expiring. */
  Urgent;

  /**
   * Declared least to most pressing, so compareTo ranks urgency; keep that order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
