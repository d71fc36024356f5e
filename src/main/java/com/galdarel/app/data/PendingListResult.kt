/*
 * Holds pending items together with the server-reported time string.
 */
package com.galdarel.app.data

data class PendingListResult(val pending: List<PendingItemKotlin>, val serverTime: String)
