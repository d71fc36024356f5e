package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * How a request ended, as recorded in history. [Withdrawn] and [Closed] are distinct outcomes,
 * and neither is an [Approved]/[Denied] decision.
 */
public enum HistoryOutcome {
  /** The user approved. */
  Approved,

  /** The user denied. */
  Denied,

  /** The request expired. */
  Expired,

  /** The request was withdrawn by its sender. */
  Withdrawn,

  /** Closed without a decision. */
  Closed;

  /**
   * Entries and ordinals follow declaration order; reordering or inserting outcomes changes the
   * ordinal of every later constant.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
