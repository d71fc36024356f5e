/*
 * Renders the list of paired machines and the detail page for one machine, and applies the edits
 * made on that page. Both screens judge reachability from an InboxRefreshState: a machine counts
 * as reachable only after a check has run and its id is absent from failedConnections. The rename,
 * delivery and addresses dialogs all save through saveMachine, which rewrites the stored daemon
 * entry and may then reschedule registration and start or stop the foreground listener through
 * applyWakeMode. Dialog visibility lives in saveable flags, and StandingGrants fetches its list
 * through DeviceCommandClient and fetches it again after each successful revoke.
 */
package com.galdarel.app.ui.machines

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.DeviceCommandClient
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.data.PushRegistrationStore
import com.galdarel.app.data.WakeMode
import com.galdarel.app.service.NtfyForegroundService
import com.galdarel.app.service.WakeWorkScheduler
import com.galdarel.app.ui.components.ListAction
import com.galdarel.app.ui.components.ListRow
import com.galdarel.app.ui.components.OutlineAction
import com.galdarel.app.ui.components.PageTitle
import com.galdarel.app.ui.components.SectionLabel
import com.galdarel.app.ui.components.TabTitle
import com.galdarel.app.ui.components.ValueRow
import com.galdarel.app.ui.theme.Dimens
import java.net.URI
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Lists every paired machine with a status dot and a reachability line, both derived from refresh,
 * and reports taps upward as the machine id rather than the config.
 */
@Composable
fun MachinesScreen(
    machines: List<DaemonConfig>,
    refresh: InboxRefreshState,
    onOpenMachine: (String) -> Unit,
    onConnectMachine: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TabTitle("Machines", onConnectMachine, "Connect a machine")
        // With no paired machines, the only content under the title is a pairing hint; the title's
        // action still calls onConnectMachine.
        if (machines.isEmpty()) Text(
            "Run signet pair device on a computer, then tap +.",
            modifier = Modifier.padding(Dimens.gutter, Dimens.sm),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The dot is lit only when this machine did not fail and some check has completed, so
        // before the first check every dot is dim.
        machines.forEach { machine ->
            val failed = machine.id in refresh.failedConnections
            ListRow(
                title = machine.label,
                subtitle = reachabilityText(machine, refresh),
                onClick = { onOpenMachine(machine.id) },
                leading = { StatusDot(!failed && refresh.checkedAt != null) }
            )
        }
    }
}

/**
 * Detail page for one machine; client is optional, and without it the standing-grants section is
 * left out entirely.
 */
@Composable
fun MachineScreen(
    machine: DaemonConfig,
    refresh: InboxRefreshState,
    keys: List<KeychainKey>,
    pairedDaemonsStore: PairedDaemonsStore,
    onRemoveGrant: (String) -> Unit,
    onOpenKey: (String) -> Unit,
    onCheckNow: () -> Unit,
    onDisconnected: () -> Unit,
    context: Context,
    modifier: Modifier = Modifier,
    client: DeviceCommandClient? = null,
) {
    // These flags use rememberSaveable, so an open dialog reopens after a configuration change
    // instead of closing.
    var renameOpen by rememberSaveable { mutableStateOf(false) }
    var deliveryOpen by rememberSaveable { mutableStateOf(false) }
    var addressesOpen by rememberSaveable { mutableStateOf(false) }
    var disconnectOpen by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PageTitle(machine.label)
        Row(Modifier.padding(horizontal = Dimens.gutter), verticalAlignment = Alignment.CenterVertically) {
            StatusDot(machine.id !in refresh.failedConnections && refresh.checkedAt != null)
            Spacer(Modifier.width(Dimens.sm))
            Text(reachabilityText(machine, refresh), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        ListAction("Check connection now", onCheckNow)
        ValueRow("Name", machine.label, { renameOpen = true })
        // Keyed on machine.id, so the status flow is rebuilt only when the machine changes, not on
        // every recomposition; the initial empty string keeps the extra line hidden until a value
        // arrives.
        val flow = remember(machine.id) { PushRegistrationStore(context).observeStatus(machine.id) }
        val pushStatus by flow.collectAsState("")
        // The push status appears as a fourth line only for Fcm machines with a non-empty status;
        // every other mode passes null.
        ValueRow(
            "Requests arrive by",
            deliveryLabel(machine.wakeMode),
            { deliveryOpen = true },
            if (machine.wakeMode == WakeMode.Fcm && pushStatus.isNotEmpty()) pushStatus else null
        )
        ValueRow("Addresses", addressSummary(machine), { addressesOpen = true }, null, false)
        // Only keys granted to this machine appear here; all keys are passed in and filtered on
        // each recomposition.
        val usedKeys = keys.filter { it.isGrantedTo(machine.id) }
        SectionLabel("Uses your keys")
        if (usedKeys.isEmpty()) Text(
            "None yet.",
            modifier = Modifier.padding(Dimens.gutter, Dimens.sm),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        usedKeys.forEachIndexed { index, key ->
            val grant = key.grantFor(machine.id)
            // A null grant counts the same as an unsent one, so a software key labelled for
            // machine Laptop reads "On this phone · not yet sent to Laptop".
            val summary = if (grant?.isPushed == true) keyKindLabel(key)
            else "${keyKindLabel(key)} · not yet sent to ${machine.label}"
            // The divider is suppressed on the last row so the list does not end with a stray
            // rule.
            ListRow(
                title = key.label,
                subtitle = summary,
                onClick = { onOpenKey(key.keyId) },
                trailing = { TextButton(onClick = { onRemoveGrant(key.keyId) }) { Text("Remove") } },
                showDivider = index != usedKeys.lastIndex
            )
        }
        client?.let { StandingGrants(machine, it) }
        Spacer(Modifier.height(Dimens.xxl))
        OutlineAction(
            "Disconnect ${machine.label}",
            { disconnectOpen = true },
            Modifier.padding(Dimens.gutter, Dimens.lg),
            true
        )
    }
    // Rename discards blank input and just closes; otherwise the name is trimmed, so "  Laptop "
    // is saved as "Laptop" and "   " changes nothing.
    if (renameOpen) TextPrompt(
        "Rename machine",
        "Name",
        machine.label,
        { renameOpen = false },
        {
            it.takeIf { name -> name.isNotBlank() }
                ?.let { name -> saveMachine(machine, pairedDaemonsStore, context, label = name.trim()) }; renameOpen = false
        })
    // Server and topic are saved with the mode even when the mode is not LegacyNtfy, because the
    // dialog always returns all three.
    if (deliveryOpen) DeliveryDialog(
        machine,
        { deliveryOpen = false },
        { mode, server, topic ->
            saveMachine(machine, pairedDaemonsStore, context, mode = mode, ntfyServer = server, ntfyTopic = topic)
            deliveryOpen = false
        })
    if (addressesOpen) AddressesDialog(
        machine,
        { addressesOpen = false },
        { direct, reflector ->
            saveMachine(
                machine,
                pairedDaemonsStore,
                context,
                baseUrl = direct,
                reflectorUrl = reflector
            ); addressesOpen = false
        })
    // Confirming clears the flag, removes the daemon from the store, then calls onDisconnected so
    // the caller can leave the page.
    if (disconnectOpen) AlertDialog(
        { disconnectOpen = false },
        {
            TextButton(onClick = {
                disconnectOpen = false
                pairedDaemonsStore.removeDaemon(machine.id)
                onDisconnected()
            }) { Text("Disconnect") }
        },
        dismissButton = {
            TextButton(onClick = {
                disconnectOpen = false
            }) { Text("Cancel") }
        },
        title = { Text("Disconnect ${machine.label}?") },
        text = { RevokeBodyText() },
    )
}

/**
 * Every field defaults to the machine's current value, so callers name only what changed and
 * updateDaemon always receives a full entry in positional order.
 */
private fun saveMachine(
    machine: DaemonConfig,
    store: PairedDaemonsStore,
    context: Context,
    label: String = machine.label,
    baseUrl: String = machine.baseUrl,
    reflectorUrl: String = machine.reflectorUrl,
    ntfyServer: String = machine.ntfyServer,
    ntfyTopic: String = machine.ntfyTopic,
    mode: WakeMode = machine.wakeMode
) {
    store.updateDaemon(
        machine.id,
        label,
        baseUrl,
        reflectorUrl,
        ntfyServer,
        ntfyTopic,
        mode
    )
    // Wake handling reruns when the mode changed or whenever it is Fcm, so even renaming an Fcm
    // machine reschedules registration, while renaming a Polling machine does not.
    if (mode != machine.wakeMode || mode == WakeMode.Fcm) applyWakeMode(context, store, mode)
}

/**
 * Shows time-limited grants the machine holds; grants stays null until the first load, and both
 * state values reset when machine.id changes.
 */
@Composable
private fun StandingGrants(machine: DaemonConfig, client: DeviceCommandClient) {
    val scope = rememberCoroutineScope()
    var grants by remember(machine.id) { mutableStateOf<List<GrantInfo>?>(null) }
    var problem by remember(machine.id) { mutableStateOf<String?>(null) }

    // Fetches the grants the machine may use without asking.
    suspend fun load() {
        val outcome = client.send(machine, DeviceCommandClient.listGrantsJson(), 20_000L)
        // On failure only the message is set; any previously loaded grants stay in place and are
        // shown under it.
        if (!outcome.ok) {
            problem = outcome.message
            return
        }
        // A response without a grants array yields an empty list; optLong gives 0 for an absent
        // expires_at or uses, and a JSON null max_uses becomes a Kotlin null.
        val array = outcome.data.optJSONArray("grants")
        grants = (0 until (array?.length() ?: 0)).map { index ->
            val item = array!!.getJSONObject(index)
            GrantInfo(
                item.getString("digest"),
                item.optString("summary"),
                item.optLong("expires_at"),
                item.optLong("uses"),
                if (item.isNull("max_uses")) null else item.optLong("max_uses")
            )
        }
        // A successful load clears any earlier error message.
        problem = null
    }

    // Loads once per machine id; if the id changes, the running load is cancelled and a new one
    // starts.
    LaunchedEffect(machine.id) { load() }
    // While loading, and when the machine has no grants and no error, the section including its
    // label is omitted.
    if (grants.isNullOrEmpty() && problem == null) return
    SectionLabel("Allowed without asking")
    problem?.let {
        Text(
            it,
            modifier = Modifier.padding(Dimens.gutter, Dimens.sm),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
    val shown = grants.orEmpty()
    shown.forEachIndexed { index, grant ->
        val formatter = DateTimeFormatter.ofPattern("HH:mm")
        val expires = Instant.ofEpochSecond(grant.expiresAt).atZone(ZoneId.systemDefault())
            .format(formatter)
        // With maxUses 5 and uses 2 the subtitle ends "2 of 5 used"; with no limit it ends "used 2
        // times".
        ListRow(
            title = grant.summary,
            subtitle = "Until $expires · ${if (grant.maxUses != null) "${grant.uses} of ${grant.maxUses} used" else "used ${grant.uses} times"}",
            trailing = {
                TextButton(onClick = {
                    scope.launch {
                        // Revoke reloads the full list on success; on failure the message appears
                        // and the revoked row stays.
                        val outcome = client.send(machine, DeviceCommandClient.revokeGrantJson(grant.digest), 20_000L)
                        if (outcome.ok) load() else problem = outcome.message
                    }
                }) { Text("Revoke") }
            },
            showDivider = index != shown.lastIndex
        )
    }
}

/**
 * Lit dots use the theme's tertiary color and unlit ones its outline color.
 */
@Composable
private fun StatusDot(connected: Boolean) = Box(
    modifier = Modifier.size(10.dp).background(
        if (connected) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.outline,
        CircleShape
    )
)

/**
 * Edits start from the stored addresses; Save is enabled when at least one field is non-blank,
 * both are trimmed, and a blank field is saved as an empty string.
 */
@Composable
private fun AddressesDialog(
    machine: DaemonConfig,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit
) {
    val direct = rememberSaveable { mutableStateOf(machine.baseUrl) }
    val reflector = rememberSaveable { mutableStateOf(machine.reflectorUrl) }
    AlertDialog(
        onDismiss,
        { TextButton(onClick = { onSave(direct.value.trim(), reflector.value.trim()) }, enabled = direct.value.isNotBlank() || reflector.value.isNotBlank()) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Addresses") },
        text = { AddressesDialogContent(reflector, direct) },
    )
}

/**
 * The mode rows set the draft mode on tap; server and topic fields appear only while LegacyNtfy is
 * selected, though their current text is passed to onSave for any mode.
 */
@Composable
private fun DeliveryDialog(
    machine: DaemonConfig,
    onDismiss: () -> Unit,
    onSave: (WakeMode, String, String) -> Unit
) {
    val mode = rememberSaveable { mutableStateOf(machine.wakeMode) }
    val server = rememberSaveable { mutableStateOf(machine.ntfyServer) }
    val topic = rememberSaveable { mutableStateOf(machine.ntfyTopic) }
    AlertDialog(
        onDismiss,
        { DeliveryDialogSaveButton(onSave, mode, server, topic) },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Delivery") },
        text = { DeliveryDialogContent(listOf(WakeMode.Fcm, WakeMode.Polling, WakeMode.LegacyNtfy), server, topic, mode) },
    )
}

/**
 * Generic one-field prompt; Save stays disabled while the text is blank, and onSave receives the
 * raw text, so trimming is the caller's job.
 */
@Composable
fun TextPrompt(
    title: String,
    label: String,
    initial: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit
) {
    // The initial value is read only on first composition; later changes to initial do not reset
    // the draft.
    val value = rememberSaveable { mutableStateOf(initial) }
    AlertDialog(
        onDismiss,
        { TextPromptSaveButton(onSave, value) },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = { TextPromptField(value, label) },
    )
}

private fun addressSummary(machine: DaemonConfig) = when {
    machine.reflectorUrl.isNotEmpty() && machine.baseUrl.isNotEmpty() && !isLoopback(machine.baseUrl) -> "Relay and direct"
    machine.reflectorUrl.isNotEmpty() -> "Relay only"; else -> "Direct only"
}

/**
 * Registration is always rescheduled; the listener service is started for LegacyNtfy, otherwise
 * stopped only when no paired machine in the store still uses LegacyNtfy.
 */
private fun applyWakeMode(
    context: Context,
    store: PairedDaemonsStore,
    mode: WakeMode
) {
    WakeWorkScheduler.scheduleRegistration(context)
    val intent = Intent(context, NtfyForegroundService::class.java)
    if (mode == WakeMode.LegacyNtfy) ContextCompat.startForegroundService(context, intent)
    // The listener keeps running while any paired machine still relies on it.
    else if (store.daemons.value.none { it.wakeMode == WakeMode.LegacyNtfy }) context.stopService(
        intent
    )
}

/**
 * These when expressions have no else branch, so a new WakeMode or KeyBackend value must get a
 * label here or the code will not compile.
 */
internal fun deliveryLabel(wakeMode: WakeMode) = when (wakeMode) {
    WakeMode.Fcm -> "Push notification"
    WakeMode.Polling -> "While the app is open"
    WakeMode.LegacyNtfy -> "Always-on listener"
}

fun keyKindLabel(key: KeychainKey) = when (key.backend) {
    KeyBackend.SOFTWARE -> "On this phone"
    KeyBackend.YUBIKEY -> "YubiKey"
}

fun isLoopback(url: String) = runCatching { URI(url).host }.getOrNull()
    ?.let { it == "localhost" || it.startsWith("127.") || it == "::1" || it == "[::1]" } == true

/**
 * Failure takes precedence over everything, then an unchecked state; a reachable machine with a
 * relay set reads "Reachable through the relay", otherwise "Reachable directly".
 */
private fun reachabilityText(machine: DaemonConfig, state: InboxRefreshState): String {
    return when {
        machine.id in state.failedConnections -> "Couldn't reach it on the last check"
        state.checkedAt == null -> "Not checked yet"
        else -> "Reachable" + if (machine.reflectorUrl.isNotEmpty()) " through the relay" else " directly"
    }
}
