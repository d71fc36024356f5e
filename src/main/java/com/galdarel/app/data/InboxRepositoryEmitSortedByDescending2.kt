package com.galdarel.app.data

/** Orders inbox items newest first by creation time. */
internal class InboxRepositoryEmitSortedByDescending2<T> : Comparator<T> {
    /**
     * Reversed argument order puts the latest createdAt first; non-InboxItems throw
     * ClassCastException.
     */
    override fun compare(
        a: T,
        b: T,
    ): Int = compareValues((b as InboxItem).createdAt, (a as InboxItem).createdAt)
}
