package com.galdarel.app.data

internal class InboxRepositoryEntryFilter(
    private val listedIds: Set<String>,
    private val classId: Int,
) : (Map.Entry<String, *>) -> Boolean {
    /**
     * Keeps only entries whose key is not in listedIds.
     */
    override fun invoke(entry: Map.Entry<String, *>): Boolean =
        when (classId) {
            0 -> entry.key !in listedIds
            else -> entry.key !in listedIds
        }
}
