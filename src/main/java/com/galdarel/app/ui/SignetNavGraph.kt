/*
 * Turns one-shot inputs from the activity into navigations: a confirm flag, a pairing URI, and a
 * notification's request id with its options. Each input drives its own effect, keyed on that
 * input, so the effect reruns only when the value changes. The current back-stack entry and the
 * inbox decide whether the tab bar shows and what badge it carries; everything else is handed to
 * the body builder. The requests tab reads repository and container flows and, per item, resolves
 * the required key against the keychain to derive an approval level and a YubiKey label. Every tab
 * switch goes through one helper that pops to the requests route and saves and restores each tab's
 * state.
 */
package com.galdarel.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.galdarel.app.AppContainer
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainAcl
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.data.approvalLevelFor
import com.galdarel.app.data.resolveKeychainAcl
import com.galdarel.app.ui.inbox.RequestsScreen
import com.galdarel.app.ui.keychain.KeychainMessages
import com.galdarel.app.ui.keychain.rememberKeychainViewModels
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The app's root composable: a [Scaffold] with a bottom tab bar (shown only on tab routes) and a
 * snackbar host around the navigation content. Routes a pending pairing URI to `pairing` and a
 * pending request id from a notification to that request's detail route.
 */
@Composable
fun SignetNavGraph(
    inboxRepository: InboxRepository,
    pairedDaemonsStore: PairedDaemonsStore,
    deviceKeyManager: DeviceKeyManager,
    activity: FragmentActivity,
    pendingPairingUri: String? = null,
    onPairingUriConsumed: () -> Unit = {},
    pendingOpenRequestId: String? = null,
    pendingAutoApprove: Boolean = false,
    notificationFinishesTask: Boolean = false,
    onOpenRequestConsumed: () -> Unit = {},
    confirmPending: Boolean = false,
    onConfirmPendingConsumed: () -> Unit = {},
    openInbox: Boolean = false,
    onInboxNavigated: () -> Unit = {},
) {
    val nav = rememberNavController()

    // A pending confirmation opens the Settings tab, then is reported as consumed.
    LaunchedEffect(confirmPending) {
        if (!confirmPending) return@LaunchedEffect
        // findStartDestination walks nested graphs down to the leaf start destination.
        // checkNotNull throws if that destination has no route, so popUpTo always gets a concrete
        // route. Saving state there keeps the start tab intact under settings.
        val destination = checkNotNull(nav.graph.findStartDestination().route)
        nav.navigate("settings") {
            popUpTo(destination) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
        // Called only after navigate. The effect reruns only if the key changes, so the caller
        // must reset the flag to false before a later true can open settings again.
        onConfirmPendingConsumed()
    }

    // A notification asking for the inbox opens the requests tab once.
    LaunchedEffect(openInbox) {
        if (!openInbox) return@LaunchedEffect
        // Waits for the NavHost to set its graph before navigating.
        nav.currentBackStackEntryFlow.first()
        openInboxOnLaunch(openInbox, nav, onInboxNavigated)
    }

    // A pending pairing URI routes straight to the pairing screen.
    LaunchedEffect(pendingPairingUri) {
        // The consume callback is not called here; it is passed on to the body along with the URI.
        if (pendingPairingUri != null) {
            nav.currentBackStackEntryFlow.first()
            nav.navigate("pairing")
        }
    }

    // The request opened from a notification tap, whether it should be approved automatically,
    // and whether finishing it should finish the task.
    val notifRequestId = remember { mutableStateOf<String?>(null) }
    val notifAutoApprove = remember { mutableStateOf(false) }
    val notifFinishTask = remember { mutableStateOf(false) }

    // A notification tap records its request and options, then opens that request's detail screen.
    LaunchedEffect(pendingOpenRequestId) {
        val id = pendingOpenRequestId ?: return@LaunchedEffect
        // Copied into remembered state before the consume callback runs, so the detail screen
        // keeps them after the caller resets pendingOpenRequestId. That reset to null reruns this
        // effect, which then returns at the elvis.
        notifRequestId.value = id
        notifAutoApprove.value = pendingAutoApprove
        notifFinishTask.value = notificationFinishesTask
        // The NavHost sets its graph only when the Scaffold lays out its content, after this
        // effect has started, so the push waits for the first back stack entry.
        nav.currentBackStackEntryFlow.first()
        // Pushed with no options, so the detail screen sits on top of whatever was showing and
        // back returns there.
        nav.navigate(NavRoutes.detail(id))
        onOpenRequestConsumed()
    }

    // Current route (for the tab bar) and the number of pending requests (for its badge).
    val entry by nav.currentBackStackEntryFlow.collectAsState(initial = null)
    val route = entry?.destination?.route
    val items by inboxRepository.items.collectAsStateWithLifecycle()
    // Only Pending items count. With three items, one Pending and two in other states, the badge
    // reads 1; a count of 0 shows no badge.
    val pendingCount = items.count { it.state == InboxState.Pending }

    val snackbarHost = remember { SnackbarHostState() }
    // Throws ClassCastException if the activity's application is not a SignetApplication.
    val appContainer = (activity.application as SignetApplication).appContainer
    val (keychainViewModel, enrollmentViewModel) = rememberKeychainViewModels(activity)

    // Keyed on Unit, so it fires once when this composable enters the composition. The work runs
    // in appContainer.appScope, not in the effect's own coroutine, so leaving the composition does
    // not cancel it.
    LaunchedEffect(Unit) { appContainer.appScope.launch { startAppWork(appContainer) } }

    // Receives the same host the Scaffold renders, so keychain messages appear in this screen's
    // snackbar.
    KeychainMessages(keychainViewModel, snackbarHost)

    Scaffold(
        bottomBar = {
            // Only tab destinations show the bar.
            if (route in NavRoutes.TABS) {
                TabBar(nav, route, pendingCount)
            }
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
    ) { pad -> SignetNavGraphContent(pad, nav, inboxRepository, appContainer, pairedDaemonsStore, activity, keychainViewModel, enrollmentViewModel, deviceKeyManager, pendingPairingUri, onPairingUriConsumed, notifRequestId, notifAutoApprove, notifFinishTask) }
}

/**
 * The requests tab: feeds [RequestsScreen] with the inbox, history, connections and refresh state,
 * and wires its actions to navigation and to the repository.
 */
@Composable
internal fun RequestsTab(
    repository: InboxRepository,
    container: AppContainer,
    controller: NavHostController,
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and shows
    // the latest value when it resumes.
    val items by repository.items.collectAsStateWithLifecycle()
    val history by container.historyStore.entries.collectAsStateWithLifecycle()
    val connections by repository.connections.collectAsStateWithLifecycle()
    val refreshState by repository.refreshState.collectAsStateWithLifecycle()
    // Read so the approval-level and YubiKey labels recompose when the keys or the confirm setting
    // change; [approvalLevelOf] and [yubiKeyLabelOf] read the current values themselves.
    container.keychainStore.keys.collectAsStateWithLifecycle().value
    container.approvalSettings.confirmAgentRequests.collectAsStateWithLifecycle().value
    // Refreshes launched here are cancelled if the requests tab leaves the composition
    // mid-refresh.
    val scope = rememberCoroutineScope()
    // Devices is a tab, so it goes through switchTab and keeps tab state. Detail, history, pairing
    // and settings are pushed with plain navigate and return via back.
    RequestsScreen(
        items = items,
        history = history,
        connections = connections,
        refreshState = refreshState,
        daemonLabel = repository::daemonLabel,
        approvalLevelFor = { item -> approvalLevelOf(item, container) },
        yubiKeyLabelFor = { item -> yubiKeyLabelOf(item, container) },
        onRefresh = { scope.launch { refreshRequests(repository) } },
        onOpen = { id -> controller.navigate(NavRoutes.detail(id)) },
        onOpenHistory = { id -> controller.navigate(NavRoutes.history(id)) },
        onPair = { controller.navigate("pairing") },
        onOpenSettings = { controller.navigate("settings") },
        onOpenDevices = { switchTab(controller, "machines") },
    )
}

/** Refreshes every paired machine's requests, for the requests tab's pull to refresh. */
private suspend fun refreshRequests(repository: InboxRepository) {
    repository.refreshAll()
}

/**
 * A full-size page with a back button above its [content]; the button pops the back stack.
 */
@Composable
internal fun BackPage(
    controller: NavHostController,
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        // Pops only the top entry, returning to whatever screen pushed this page.
        IconButton(onClick = { controller.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
        content()
    }
}

/**
 * The bottom [NavigationBar]: one item per [NavRoutes.TABS] entry, switching tabs through
 * [switchTab]; the requests tab carries [pendingCount] as a badge.
 */
@Composable
private fun TabBar(
    nav: NavHostController,
    currentRoute: String?,
    pendingCount: Int,
) {
    NavigationBar {
        TabBarContent(currentRoute.orEmpty(), nav, pendingCount)
    }
}

/**
 * The approval level for [item]: whether its required key resolves to a granted YubiKey, and the
 * current confirm-agent-requests setting, decide it.
 */
fun approvalLevelOf(item: InboxItem, container: AppContainer): ApprovalLevel {
    // Resolves against the current snapshot of keys, not a collected state, so the result reflects
    // whatever the store holds at call time.
    val acl = resolveKeychainAcl(item.requiredKeyRefJson, item.daemonId, container.keychainStore.keys.value)
    return approvalLevelFor(
        item,
        acl is KeychainAcl.Granted && acl.key.backend == KeyBackend.YUBIKEY,
        container.approvalSettings.confirmAgentRequests.value,
    )
}

/** The label of the YubiKey granted for [item]'s required key, or null if it isn't one. */
private fun yubiKeyLabelOf(item: InboxItem, container: AppContainer): String? {
    val acl = resolveKeychainAcl(item.requiredKeyRefJson, item.daemonId, container.keychainStore.keys.value)
    // Null when the ACL is not Granted, or when it is Granted with a non-YubiKey key, because
    // takeIf then yields null. A granted YubiKey yields its label.
    return (acl as? KeychainAcl.Granted)?.key?.takeIf { it.backend == KeyBackend.YUBIKEY }?.label
}

/**
 * Switches to the tab at [route], popping back to the requests tab and saving/restoring
 * per-tab state.
 */
internal fun switchTab(nav: NavHostController, route: String) {
    // popUpTo("requests") is not inclusive, so requests stays at the bottom and back from any
    // other tab lands there. Choosing requests itself pops to it, and launchSingleTop keeps it
    // from being pushed twice; restoreState brings back the saved state of the chosen tab.
    nav.navigate(route) {
        popUpTo("requests") {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}
