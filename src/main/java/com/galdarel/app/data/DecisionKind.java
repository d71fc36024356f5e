package com.galdarel.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** The user's choice recorded in history. */
public enum DecisionKind {
  /** The user approved. */
  Approved,

  /** The user declined. */
  Denied;

  /**
   * Built once at class load, in the declared order Approved then Denied.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
