package com.galdarel.app.data

internal class InboxRepositoryEntryFilter(
    private val photosById: Set<String>,
    private val classId: Int,
) : (Map.Entry<String, *>) -> Boolean {
    /**
     * Keeps only entries whose key is not in photosById.
     */
    override fun invoke(entry: Map.Entry<String, *>): Boolean =
        when (classId) {
            0 -> entry.key !in photosById
            else -> entry.key !in photosById
        }
}
