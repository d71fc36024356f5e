/*
 * Lets either InboxRepository entry predicate be passed as a function value over map entries,
 * keeping the same set for every call.
 */
package com.galdarel.app.data

// Map-entry predicate bound to a set; classId picks which InboxRepository predicate is applied.
class InboxRepositoryEntryPredicate(
    private val ids: Set<*>,
    private val classId: Int,
) : (Map.Entry<*, *>) -> Boolean {
    override fun invoke(entry: Map.Entry<*, *>): Boolean =
        when (classId) {
            0 -> InboxRepository.firstEntryPredicate(ids, entry)
            else -> InboxRepository.secondEntryPredicate(ids, entry)
        }
}
