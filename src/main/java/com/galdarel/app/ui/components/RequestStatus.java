/*
 * Eight request lifecycle states whose declaration order fixes each constant's ordinal and the
 * order of values().
 */
package com.galdarel.app.ui.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The lifecycle state of a request.
 */
public enum RequestStatus {
    Pending,

    Sent,

    Accepted,

    Approved,

    Denied,

    Expired,

    Closed,

    Cancelled;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Returns the list built once from values(), in declaration order.
     */
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
