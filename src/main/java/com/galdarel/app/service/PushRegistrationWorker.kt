/*
 * Registers this device for push wake-ups with every paired daemon and publishes its approval key
 * to them, and it is meant to run as a WorkManager job on the IO dispatcher. It first makes sure
 * the approval key exists and fails the job outright if it cannot, then uploads that key to each
 * reachable daemon. Firebase is only contacted when at least one daemon uses FCM wake mode. Each
 * daemon's record in PushRegistrationStore pairs the token it was registered with and the address
 * id, and that record decides whether to register, replace, unregister or do nothing. Any
 * per-daemon failure sets a shared retry flag, so the job asks WorkManager to retry instead of
 * succeeding.
 */
package com.galdarel.app.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.Tasks
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.PushAddressRegistrar
import com.galdarel.app.data.PushRegistrationStore
import com.galdarel.app.data.RelayInboxClient
import com.galdarel.app.data.SigningKeyRepository
import com.galdarel.app.data.SigningKeyResult
import com.galdarel.app.data.WakeMode
import com.galdarel.app.ui.machines.isLoopback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Push delivery registration. The app registers its FCM registration token
 * as an address with each paired MSP so the MSP can wake this device. It also
 * publishes the phone's approval key to each paired MSP.
 *
 * Daemons with a reflector URL register through the relay inbox client.
 */
class PushRegistrationWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // The cast assumes the manifest's application class is SignetApplication, which holds the
        // shared container.
        val container = (applicationContext as SignetApplication).appContainer
        val approvalPublicKey = runCatching {
            container.approvalKeyManager.ensureKey()
            container.approvalKeyManager.publicKeyB64()
        }
        val approvalKeyError = approvalPublicKey.exceptionOrNull()
        if (approvalKeyError != null) {
            Log.e("SignetWake", "could not create/read the hardware-backed approval key", approvalKeyError)
            // failure() rather than retry(): without a readable key, neither key publication nor
            // later steps can proceed, so the job is not rescheduled.
            return@withContext Result.failure()
        }
        var retry = false
        // This snapshot is used only for key upload; later steps re-read daemons.value, so a
        // daemon paired meanwhile may get an address without its key upload in this run.
        val paired =
            container.pairedDaemonsStore.daemons.value

        // Upload the phone's P-256 approval key to every paired daemon. This
        // runs before waiting on Firebase, so an unavailable Google Play
        // services / Firebase path cannot prevent key publication.
        paired.forEach { daemon ->
            if (daemon.baseUrl.isNotEmpty() && daemon.deviceId.isNotEmpty() && !isLoopback(daemon.baseUrl)) {
                // getOrThrow cannot throw here because the failure case already returned above.
                when (
                    val result = SigningKeyRepository(
                        daemon,
                        container.deviceKeyManager,
                        container.deviceStore,
                    ).registerP256ApprovalKey(approvalPublicKey.getOrThrow())
                ) {
                    is SigningKeyResult.Success,
                    is SigningKeyResult.Duplicate -> Unit
                    is SigningKeyResult.Failure -> {
                        // A key-upload failure does not stop push registration; it only makes the
                        // whole job end in retry.
                        retry = true
                        Log.w("SignetWake", "approval-key registration failed for ${daemon.id}: ${result.message}")
                    }
                }
            }
        }

        // Both helpers are built per run; the store keeps per-daemon records and statuses across
        // runs.
        val registrationStore = PushRegistrationStore(applicationContext)
        val addressRegistrar = PushAddressRegistrar(container.deviceKeyManager)

        // Non-FCM daemons need no token, so a missing Play services or Firebase path only blocks
        // FCM daemons.
        val token = if (container.pairedDaemonsStore.daemons.value.any { it.wakeMode == WakeMode.Fcm }) {
            runCatching {
                // The installation is awaited first; runCatching yields the last expression, the
                // messaging token, which FCM addresses messages to and which gets registered. The
                // awaits run one after the other, so this can block for up to 60 seconds.
                Tasks.await(FirebaseInstallations.getInstance().id, TOKEN_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                Tasks.await(FirebaseMessaging.getInstance().token, TOKEN_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            }.getOrElse {
                // Only FCM daemons get the Firebase error status, because the other modes never
                // needed the token.
                container.pairedDaemonsStore.daemons.value.filter { it.wakeMode == WakeMode.Fcm }.forEach { daemon ->
                    registrationStore.setStatus(
                        daemon.id,
                        "Couldn't connect to Firebase · check internet and Google Play services",
                    )
                }
                retry = true
                null
            }
        } else {
            null
        }
        // One relay client serves every daemon that has a reflector URL.
        val relayClient = RelayInboxClient(container.deviceKeyManager)

        container.pairedDaemonsStore.daemons.value.forEach { daemon ->
            val record = registrationStore.get(daemon.id)
            try {
                // Loopback or empty base URLs are skipped for revocation, matching the key-upload
                // filter above, since no remote daemon can be reached there.
                if (daemon.baseUrl.isNotEmpty() && !isLoopback(daemon.baseUrl)) {
                    // Revoke previously retired address ids before the
                    // current address is planted or replaced.
                    registrationStore.retired(daemon.id).forEach { retiredAddressId ->
                        addressRegistrar.revoke(daemon, retiredAddressId)
                        // The retired id is forgotten only after its revoke succeeds, so a
                        // throwing revoke leaves it queued for the next run.
                        registrationStore.forgetRetired(daemon.id, retiredAddressId)
                    }
                }
                when (daemon.wakeMode) {
                    WakeMode.Fcm -> {
                        // Without a token the daemon is skipped after retired revocation and keeps
                        // the Firebase error status set earlier.
                        val token = token ?: return@forEach
                        registrationStore.setStatus(
                            daemon.id,
                            "Connecting push notifications…",
                        )
                        // Relay registration runs on every pass with no token comparison, and its
                        // record stores the fixed relay id instead of a real address id.
                        if (daemon.reflectorUrl.isNotEmpty()) {
                            relayClient.register(daemon, token)
                            registrationStore.put(daemon.id, token, RELAY_ADDRESS_ID)
                        } else if (record?.token != token) {
                            val addressId = addressRegistrar.registerFcm(daemon, token)
                            registrationStore.put(daemon.id, token, addressId)
                            if (record != null) {
                                addressRegistrar.revoke(daemon, record.addressId)
                                registrationStore.forgetRetired(daemon.id, record.addressId)
                            }
                        }
                        registrationStore.setStatus(
                            daemon.id,
                            "Push registered · updates can arrive while Signet is closed",
                        )
                    }

                    else -> {
                        // Only legacy ntfy mode without a reflector keeps a direct ntfy address;
                        // every other non-FCM mode means push is off.
                        val current = daemon.wakeMode == WakeMode.LegacyNtfy && daemon.reflectorUrl.isEmpty()
                        // The sentinel stands in for a token so that a change of server or topic
                        // counts as a new registration, e.g. server s and topic t give "ntfy:s:t".
                        val sentinel = "ntfy:${daemon.ntfyServer}:${daemon.ntfyTopic}"
                        if (current && record?.token != sentinel) {
                            val addressId = addressRegistrar.registerNtfy(daemon)
                            registrationStore.put(daemon.id, sentinel, addressId)
                            if (record != null) {
                                addressRegistrar.revoke(daemon, record.addressId)
                                registrationStore.forgetRetired(daemon.id, record.addressId)
                            }
                        } else if (!current && record != null) {
                            if (daemon.reflectorUrl.isNotEmpty()) {
                                relayClient.unregister(daemon)
                            } else {
                                addressRegistrar.revoke(daemon, record.addressId)
                            }
                            registrationStore.remove(daemon.id)
                        }
                        registrationStore.setStatus(daemon.id, "Push notifications are off")
                    }
                }
            } catch (error: CancellationException) {
                // Never record a cooperative cancellation as a push failure.
                throw error
            } catch (error: Exception) {
                // Keep the exception out of logs and show only its bounded
                // message in the status.
                retry = true
                registrationStore.setStatus(
                    daemon.id,
                    "Push setup needs attention · ${error.message?.take(160) ?: "connection failed"}",
                )
                Log.w("SignetWake", "push registration failed for ${daemon.id}")
            }
        }
        // Any single failed daemon or key upload turns the whole run into a retry; otherwise the
        // run succeeds.
        if (retry) Result.retry() else Result.success()
    }

    /**
     * RELAY_ADDRESS_ID is the address id recorded for relay registrations, which have no address
     * id of their own.
     */
    private companion object {
        const val RELAY_ADDRESS_ID = "relay"

        /** Seconds to wait for each Firebase task. */
        const val TOKEN_TIMEOUT_SECONDS = 30L
    }
}
