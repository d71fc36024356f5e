package com.galdarel.app.data

/** Orders inbox items newest first by creation time. */
internal class InboxItemNewestFirst<T> : Comparator<T> {
    /**
     * Arguments are swapped to sort newest first; a non-InboxItem throws ClassCastException.
     */
    override fun compare(
        a: T,
        b: T,
    ): Int = compareValues((b as InboxItem).createdAt, (a as InboxItem).createdAt)
}
