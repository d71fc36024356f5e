package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** A request's lifecycle state in the inbox. [Pending] is actionable. */
public enum InboxState {
  /** Actionable. */
  Pending,

  /** Claimed; the response is being sent. */
  Sent,

  /** Resolved. */
  Resolved,

  /** Cancelled. */
  Cancelled,

  /** Timed out. */
  TimedOut,

  /** Expired. */
  Expired;

  /**
   * Entries keep declaration order with Pending at ordinal 0; reordering constants shifts every
   * ordinal.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
