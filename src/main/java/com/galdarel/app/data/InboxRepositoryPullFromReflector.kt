/*
 * Pulls one pending envelope for a route from a daemon's reflector, opens it with the daemon's
 * pinned Ed25519 public key and this device's X25519 secret, and applies the result to the inbox.
 * A Request records which request id belongs to the route and adds the item. A Cancel looks that
 * mapping up to mark the request cancelled. Each failure, and each other envelope kind, returns
 * null.
 */
package com.galdarel.app.data

import android.util.Base64
import android.util.Log
import uniffi.signet_mobile_core.ReflectorPull
import uniffi.signet_mobile_core.openReflectorPull

/**
 * Returns the InboxItem if a NEW pending request arrived via reflector, else null.
 */
internal suspend fun InboxRepository.pullFromReflectorRoute(
    daemon: DaemonConfig,
    routeHex: String,
): InboxItem? {
    // The URL is needed to pull from and the public key to open the envelope, so either one being
    // empty ends the call with null before any network work.
    if (daemon.reflectorUrl.isEmpty() || daemon.daemonEd25519Pubkey.isEmpty()) {
        Log.w("InboxRepository", "reflector wake for ${daemon.id} but no pinned reflectorUrl/daemonEd25519Pubkey")
        return null
    }
    val result = reflectorClient.pendingPull(daemon.reflectorUrl, routeHex)
    val envelopeBytes =
        when (result) {
            is ReflectorPullResult.Empty -> return null
            is ReflectorPullResult.Error -> {
                Log.w("InboxRepository", "reflector pull failed for ${daemon.id}: ${result.message}")
                return null
            }
            is ReflectorPullResult.QuotaExceeded -> {
                Log.w("InboxRepository", "reflector quota exceeded pulling for ${daemon.id}")
                return null
            }
            is ReflectorPullResult.Envelope -> result.bytes
        }
    // Base64 decoding and envelope opening share one catch, so a malformed key or a bad envelope
    // is logged and gives null instead of throwing to the caller.
    val pull =
        try {
            val daemonPub = Base64.decode(daemon.daemonEd25519Pubkey, Base64.NO_WRAP)
            // Within this code the private key is referenced only inside the lambda passed to
            // withX25519Secret.
            deviceKeyManager.withX25519Secret { x25519Priv ->
                openReflectorPull(envelopeBytes, daemonPub, x25519Priv)
            }
        } catch (e: Exception) {
            Log.w("InboxRepository", "openReflectorPull failed for ${daemon.id}: ${e.message}")
            return null
        }
    when (pull) {
        is ReflectorPull.Request -> {
            // Remember the request id for this route so a later cancel envelope can
            // identify what was cancelled.
            val routeKey = "${daemon.id}:$routeHex"
            // The same lock guards the read in the Cancel branch, so a Request and a Cancel for
            // one route see a consistent map.
            synchronized(this) {
                routeToRequestId[routeKey] = pull.item.requestId
            }
            val item = addFromReflector(pull.item, daemon.id)
            // Only a returned item still in PENDING state counts as new.
            return if (item.state == InboxState.Pending) item else null
        }
        is ReflectorPull.Cancel -> {
            val routeKey = "${daemon.id}:$routeHex"
            val requestId =
                synchronized(this) {
                    routeToRequestId[routeKey]
                }
            // The key has the form "daemonId:routeHex", so a cancel is matched only if a Request
            // on this same daemon and route was pulled earlier.
            if (requestId != null) {
                Log.i(
                    "InboxRepository",
                    "reflector Cancel for ${daemon.id} route=${routeHex.take(
                        8,
                    )} req=$requestId",
                )
                markCancelled(requestId)
            } else {
                Log.w("InboxRepository", "reflector Cancel for ${daemon.id} route=${routeHex.take(8)} with no known request")
            }
            return null
        }
        is ReflectorPull.Receipt,
        is ReflectorPull.CommandResult,
        is ReflectorPull.Ignore,
    -> return null
    }
}
