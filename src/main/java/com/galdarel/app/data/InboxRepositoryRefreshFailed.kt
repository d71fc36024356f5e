/*
 * Refreshes each daemon in its own IO coroutine and collects the ids whose refresh failed. Daemons
 * with a reflector URL go through refreshRelay, and the rest list pending requests from their repo
 * and reconcile them. Each task returns null on success or its daemon id on failure, so
 * filterNotNull leaves only the failures.
 */
package com.galdarel.app.data

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Refreshes every daemon in parallel and returns the ids of those whose refresh failed.
 */
internal suspend fun InboxRepository.refreshFailed(
    daemons: List<DaemonConfig>,
): Set<String> =
    coroutineScope {
        daemons.map { daemon ->
            async(Dispatchers.IO) {
                try {
                    if (daemon.reflectorUrl.isNotEmpty()) {
                        val refreshed = refreshRelay(daemon)
                        // A false result from refreshRelay counts as a failure unless the daemon's
                        // wake mode is LegacyNtfy.
                        if (!refreshed && daemon.wakeMode != WakeMode.LegacyNtfy) {
                            throw IllegalStateException("Relay upgrade needed")
                        }
                        null
                    } else {
                        val repo = getOrCreateDaemonRepo(daemon)
                        val result = repo.listPending()
                        // Membership is rechecked under the lock, so results for a daemon removed
                        // during the fetch are discarded.
                        synchronized(this@refreshFailed) {
                            if (connections.value.contains(daemon)) reconcile(result.pending, daemon.id)
                        }
                        null
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("InboxRepository", "Refresh failed for daemon ${daemon.id}: ${e.message}")
                    daemon.id
                }
            }
        }.awaitAll().filterNotNull().toSet()
    }
