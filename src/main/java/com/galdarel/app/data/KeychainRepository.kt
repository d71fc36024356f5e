package com.galdarel.app.data

/**
 * Repository for keychain operations. Grants and revocations are pushed to
 * paired daemons either directly over HTTP or, for daemons that are not
 * directly reachable, through the [DeviceCommandClient] relay.
 *
 * Failed pushes surface as a PendingPush state and can be retried with
 * [retryPush] or [retryPendingPushes].
 */
class KeychainRepository(
    private val store: KeychainStore,
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val repositoryFor: (DaemonConfig) -> SigningKeyRepository,
    /** Late-binding relay client; null, or returning null, when no relay is
     * configured. Pushes to daemons that aren't directly reachable route
     * through it. */
    private val commandClient: (() -> DeviceCommandClient?)? = null,
) {

    sealed class GrantResult {
        data class Pushed(val daemonKeyId: String) : GrantResult()
        data class PendingPush(val message: String) : GrantResult()
        data class Failure(val message: String) : GrantResult()
    }

    sealed class RevokeResult {
        object Removed : RevokeResult()
        /** The daemon revoke failed, but the local grant is now deleted. */
        data class RemovedLocallyOnly(val message: String) : RevokeResult()
    }

    /**
     * The daemon's `origin` label for a local key's backend.
     */
    private fun originFor(backend: KeyBackend): String =
        when (backend) {
            KeyBackend.SOFTWARE -> "phone"
            KeyBackend.YUBIKEY -> "yubikey"
        }

    /**
     * Grant [keyId] access from [connectionId]. Idempotent: granting an already
     * pushed pair does not re-fire the daemon import.
     */
    suspend fun grant(keyId: String, connectionId: String): GrantResult {
        val key = store.findByKeyId(keyId) ?: return GrantResult.Failure("Key no longer exists")
        val conn = pairedDaemonsStore.daemons.value.find { it.id == connectionId }
            ?: return GrantResult.Failure("Connection no longer paired")

        // Idempotent re-grant: if a grant already exists and is pushed, no-op.
        val existing = key.grantFor(connectionId)
        if (existing != null && existing.isPushed) {
            // The non-null assertion relies on a pushed grant always carrying a daemon key id.
            return GrantResult.Pushed(existing.daemonKeyId!!)
        }

        // Record the intent immediately so the user sees it even if the
        // target is unreachable right now.
        val working = key.copy(
            grants = key.grants.filterNot { it.connectionId == connectionId } +
                KeychainGrant(connectionId = connectionId, daemonKeyId = null),
        )
        // The intent is stored before any network call. A failed push leaves this grant with a
        // null daemon key id, which is what retryPendingPushes later picks up. Filtering first
        // keeps at most one grant per connection.
        store.upsert(working)

        // Targets that aren't directly reachable push via the relay client.
        val viaRelay = relayClientFor(conn)
        return if (viaRelay != null) {
            val r = viaRelay.send(
                conn,
                DeviceCommandClient.registerKeyJson(
                    key.label,
                    key.pubkeyB64,
                    origin = originFor(key.backend),
                ),
            )
            if (r.ok) {
                // optString yields an empty string when the reply has no key_id, so this can
                // report Pushed("") just like the Duplicate case.
                val daemonKeyId = r.data.optString("key_id")
                // The store is re-read because it may have changed while send was suspended.
                // Upserting the stale copy would drop those changes; the store's lock keeps
                // the re-read and the upsert one step.
                synchronized(store) {
                    val refreshed = store.findByKeyId(keyId) ?: working
                    store.upsert(setGrantDaemonKeyId(refreshed, connectionId, daemonKeyId))
                }
                GrantResult.Pushed(daemonKeyId)
            } else {
                GrantResult.PendingPush(
                    r.message.ifBlank { "${conn.label} didn't accept the key yet" },
                )
            }
        } else {
            // Directly reachable target, or no relay available — register
            // over HTTP.
            val repo = repositoryFor(conn)
            when (val result = repo.registerEd25519RawKey(key.label, key.pubkeyB64, originFor(key.backend))) {
                is SigningKeyResult.Success -> {
                    synchronized(store) {
                        val refreshed = store.findByKeyId(keyId) ?: working
                        store.upsert(setGrantDaemonKeyId(refreshed, connectionId, result.value))
                    }
                    GrantResult.Pushed(result.value)
                }
                is SigningKeyResult.Duplicate -> {
                    // Daemon already has the key — mark pushed with a blank
                    // daemon key id, since the existing one isn't known.
                    synchronized(store) {
                        val refreshed = store.findByKeyId(keyId) ?: working
                        // An empty string, unlike the null written for a fresh intent, still records
                        // the grant as delivered, so a later grant call is a no-op.
                        store.upsert(setGrantDaemonKeyId(refreshed, connectionId, ""))
                    }
                    GrantResult.Pushed("")
                }
                is SigningKeyResult.Failure -> GrantResult.PendingPush(
                    result.message.ifBlank {
                        "Connection unreachable — will need a retry to route requests for this key"
                    },
                )
            }
        }
    }

    /**
     * Retry a single grant that previously failed to push. Same as an
     * initial [grant] call.
     */
    suspend fun retryPush(keyId: String, connectionId: String): GrantResult = grant(keyId, connectionId)

    /**
     * Iterate every key in the store and attempt to complete any grants
     * that never reached the daemon.
     */
    suspend fun retryPendingPushes() {
        // This works on a snapshot, so upserts made by grant during the loop don't change what is
        // iterated. Pushes run one at a time, and each failure just stays pending.
        val keys = store.keys.value
        for (key in keys) {
            for (grant in key.grants.filterNot { it.isPushed }) {
                grant(key.keyId, grant.connectionId)
            }
        }
    }

    /** Ask each machine [server] was added to to drop it from its SSH setup. */
    suspend fun removeSshDestination(server: SshServer) {
        val client = commandClient?.invoke() ?: return
        for (conn in pairedDaemonsStore.daemons.value.filter { it.id in server.machineIds }) {
            client.send(conn, DeviceCommandClient.removeSshDestinationJson(server.label, server.user))
        }
    }

    /** Find the relay client for [conn], or null if it's directly reachable
     * (or relay-unconfigured). */
    private fun relayClientFor(conn: DaemonConfig): DeviceCommandClient? {
        // Direct reachability wins even when a relay is configured.
        if (DeviceCommandClient.isDirectlyReachable(conn)) return null
        return commandClient?.invoke()
    }

    /**
     * Revoke [keyId] from [connectionId]. HTTP by default; relay when the
     * daemon isn't directly reachable. The local grant is removed even when
     * the daemon revoke fails.
     */
    suspend fun revoke(keyId: String, connectionId: String): RevokeResult {
        val key = store.findByKeyId(keyId) ?: return RevokeResult.Removed

        val grant = key.grantFor(connectionId)
            // No grant here — nothing to revoke. Treat as done.
            ?: return RevokeResult.Removed

        val conn = pairedDaemonsStore.daemons.value.find { it.id == connectionId }
        var error: String? = null
        // If the connection is no longer paired, no daemon call is made. Only the local grant is
        // removed, and the result is Removed.
        val viaRelay = conn?.let { relayClientFor(it) }
        // The relay needs only the public key, so it can revoke even a grant whose daemon key id
        // was never recorded.
        if (conn != null && viaRelay != null) {
            // The relay revokes by public key.
            val r = viaRelay.send(
                conn,
                DeviceCommandClient.revokeKeyJson(key.pubkeyB64),
            )
            if (!r.ok) {
                error = r.message.ifBlank { "${conn.label} didn't remove the key" }
            }
        } else if (conn != null && grant.daemonKeyId != null) {
            val repo = repositoryFor(conn)
            when (val res = repo.revokeKey(grant.daemonKeyId)) {
                is SigningKeyResult.Success -> Unit
                is SigningKeyResult.Duplicate -> Unit // already gone — effectively revoked
                is SigningKeyResult.Failure -> error = res.message.ifBlank { "Daemon revoke failed" }
            }
        }

        // Strip the connection's grant but keep the key entry (might still
        // have grants on other connections). The store is re-read, as in grant, so changes made
        // while the daemon call was suspended stay and a key deleted meanwhile stays deleted.
        // The re-read and the upsert are one step under the store's lock.
        synchronized(store) {
            store.findByKeyId(keyId)?.let { fresh ->
                store.upsert(fresh.copy(grants = fresh.grants.filterNot { it.connectionId == connectionId }))
            }
        }
        return if (error == null) RevokeResult.Removed else RevokeResult.RemovedLocallyOnly(error)
    }

    private fun setGrantDaemonKeyId(
        key: KeychainKey,
        connectionId: String,
        daemonKeyId: String,
    ): KeychainKey = key.copy(
        grants = key.grants.map { g ->
            if (g.connectionId == connectionId) g.copy(daemonKeyId = daemonKeyId) else g
        },
    )
}
