/*
 * Creates the app's shared stores, key managers, repositories and clients once from a Context,
 * wiring later objects from earlier ones. Kotlin runs the property initializers top to bottom and
 * then the trailing init block, so every plainly initialized property exists before init builds
 * the inbox repository, notifications, PIN monitor and keychain repository. commandClient is
 * created lazily and reads inboxRepository, and the keychain repository reaches it only through a
 * lambda, so construction never builds it.
 */
package com.galdarel.app

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.data.ApprovalKeyManager
import com.galdarel.app.data.ApprovalSettings
import com.galdarel.app.data.DecisionOutboxStore
import com.galdarel.app.data.DecisionReceiptStore
import com.galdarel.app.data.DeviceCommandClient
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.DeviceStore
import com.galdarel.app.data.FeedbackClient
import com.galdarel.app.data.HistoryStore
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.InventAccount
import com.galdarel.app.data.InventAccountStore
import com.galdarel.app.data.KeychainKeyManager
import com.galdarel.app.data.KeychainRepository
import com.galdarel.app.data.KeychainStore
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.data.SigningKeyHintsStore
import com.galdarel.app.data.SigningKeyRepository
import com.galdarel.app.data.SshDestinationPolicyStore
import com.galdarel.app.service.RequestNotifications
import com.galdarel.app.service.WakeWorkScheduler
import com.galdarel.app.signer.PinCacheMotionMonitor
import com.galdarel.app.signer.YubiKeyDeviceGateway
import com.galdarel.app.signer.YubiKeyGateway
import com.galdarel.app.signer.YubiKeyPinCache
import com.galdarel.app.signer.YubiKeySettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppContainer(context: Context) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its siblings,
     * and work runs on the Default dispatcher.
     */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val deviceStore: DeviceStore = DeviceStore(context)
    val pairedDaemonsStore: PairedDaemonsStore = PairedDaemonsStore(context)
    /**
     * deviceStore must be declared above this line, because initializers run in declaration order.
     */
    val deviceKeyManager: DeviceKeyManager = DeviceKeyManager(context, deviceStore)
    val approvalKeyManager: ApprovalKeyManager = ApprovalKeyManager(context)
    val historyStore: HistoryStore = HistoryStore(context)
    val inboxRepository: InboxRepository
    /**
     * Created once on first read under lazy's default synchronized mode. By then init has assigned
     * inboxRepository.
     */
    val commandClient: DeviceCommandClient by lazy {
        DeviceCommandClient(deviceKeyManager, deviceStore, inboxRepository)
    }
    val requestNotifications: RequestNotifications
    val yubiKeySettings: YubiKeySettings = YubiKeySettings(context)
    val approvalSettings: ApprovalSettings = ApprovalSettings(context)
    val sshServers: SshDestinationPolicyStore = SshDestinationPolicyStore(context)
    /**
     * Kept private, so only its cache is exposed, through yubiKeyPinCache.
     */
    private val pinMotionMonitor: PinCacheMotionMonitor
    val yubiKeyPinCache: YubiKeyPinCache
    val signingKeyHintsStore: SigningKeyHintsStore = SigningKeyHintsStore(context)
    val keychainStore: KeychainStore = KeychainStore(context, signingKeyHintsStore)
    val keychainKeyManager: KeychainKeyManager = KeychainKeyManager(context)
    val keychainRepository: KeychainRepository
    val inventAccount: InventAccount = InventAccount(InventAccountStore(context))
    val feedbackClient: FeedbackClient = FeedbackClient()

    /**
     * Each call builds a new gateway for the given activity, and the container keeps no reference
     * to it.
     */
    fun createYubiKeyGateway(activity: FragmentActivity): YubiKeyGateway =
        YubiKeyDeviceGateway(activity)

    init {
        // Both stores are local and reachable only through inboxRepository.
        val decisionReceiptStore = DecisionReceiptStore(context)
        val decisionOutboxStore = DecisionOutboxStore(context)
        // The retry callback captures the constructor's context and schedules outbox work each
        // time it is called.
        inboxRepository = InboxRepository(
            pairedDaemons = pairedDaemonsStore,
            deviceKeyManager = deviceKeyManager,
            deviceStore = deviceStore,
            approvalKeyManager = approvalKeyManager,
            decisionReceiptStore = decisionReceiptStore,
            decisionOutboxStore = decisionOutboxStore,
            enqueueOutboxRetry = { WakeWorkScheduler.scheduleOutbox(context) },
            historyStore = historyStore
        )
        // The notifications and PIN monitor are given the application context rather than the
        // context passed in.
        val appContext = context.applicationContext
        // apply starts the notifications immediately, so they observe the inbox items and paired
        // daemons flows from construction on.
        requestNotifications = RequestNotifications(
            context = appContext,
            pendingFlow = inboxRepository.items,
            daemonsFlow = pairedDaemonsStore.daemons
        ).apply { start() }
        pinMotionMonitor = PinCacheMotionMonitor(appContext, yubiKeySettings)
        // The exposed cache is the same object the monitor owns.
        yubiKeyPinCache = pinMotionMonitor.cache
        // repositoryFor builds a new SigningKeyRepository on every call. commandClient is wrapped
        // in a lambda so the lazy client is not forced here.
        keychainRepository = KeychainRepository(
            store = keychainStore,
            pairedDaemonsStore = pairedDaemonsStore,
            repositoryFor = { config -> SigningKeyRepository(config, deviceKeyManager, deviceStore) },
            commandClient = { commandClient }
        )
    }
}
