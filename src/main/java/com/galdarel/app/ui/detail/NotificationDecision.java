/*
 * A two-way choice, None or Approve, whose entries are cached once at class load from values() and
 * returned by getEntries.
 */
package com.galdarel.app.ui.detail;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NotificationDecision {
    None, Approve;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
