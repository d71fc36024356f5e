/*
 * Draws the keychain area in Jetpack Compose: a list of keys and servers, a detail page for one
 * key, and the dialogs that both pages open. Both pages read StateFlows from KeychainViewModel,
 * and the detail page also reads from OpenPgpEnrollmentViewModel. Locally they keep only which
 * dialog is open. Every change goes through a view-model call such as grant, revoke, rename or
 * deleteKey, and the page redraws when the flows emit. rememberKeychainViewModels builds the pair
 * of view models the pages take as parameters, and KeychainMessages turns the view model's pending
 * message into a snackbar. Plain helpers at the end format the device approval key and server
 * subtitles, and copy or share text through the Android clipboard and share sheet.
 */
package com.galdarel.app.ui.keychain

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.SshServer
import com.galdarel.app.data.openSshEd25519PublicKey
import com.galdarel.app.data.sshHostFingerprint
import com.galdarel.app.ui.components.ChunkedFingerprint
import com.galdarel.app.ui.components.ListRow
import com.galdarel.app.ui.components.MonoBox
import com.galdarel.app.ui.components.OutlineAction
import com.galdarel.app.ui.components.PageTitle
import com.galdarel.app.ui.components.SectionLabel
import com.galdarel.app.ui.components.SectionLabelWithAdd
import com.galdarel.app.ui.components.TabTitle
import com.galdarel.app.ui.settings.YubiKeyEnrollSheet
import com.galdarel.app.ui.theme.Dimens

/**
 * Offers the two ways to add a key. It has no confirm button, so it ends only by Cancel, by
 * dismissal or by tapping a row. The row callbacks must close it themselves, as KeysScreen does by
 * clearing its adding flag.
 */
@Composable
private fun AddKeyDialog(
    onDismiss: () -> Unit,
    onCreate: () -> Unit,
    onYubiKey: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Add a key") },
        text = {
            Column {
                ListRow(
                    title = "Create a key on this phone",
                    subtitle = "Approve with your fingerprint",
                    onClick = onCreate,
                )
                ListRow(
                    title = "Read a key from a YubiKey",
                    subtitle = "Tap it to the phone or plug it in",
                    onClick = onYubiKey,
                    chevron = false,
                )
            }
        },
    )
}

/**
 * Collects a label and the separate-identity flag and passes both to onCreate exactly as entered;
 * the label is neither trimmed nor checked here. Both fields live in plain remember, so they start
 * empty each time the dialog enters composition.
 */
@Composable
private fun CreateKeyDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onCreate: (String, Boolean) -> Unit,
) {
    var label by remember { mutableStateOf("") }
    var pseudonymous by remember { mutableStateOf(false) }
    // Create is disabled while the caller reports busy, but Cancel always stays enabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onCreate(label, pseudonymous) },
                enabled = !busy,
            ) { Text("Create") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Create a key") },
        text = {
            Column {
                OutlinedTextField(
                    value = label,
                    onValueChange = { label = it },
                    label = { Text("Label") },
                    singleLine = true,
                )
                Spacer(Modifier.height(Dimens.sm))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = pseudonymous,
                        onCheckedChange = { pseudonymous = it },
                    )
                    Text("Separate identity")
                }
            }
        },
    )
}

/**
 * Shows the phone's approval key in full and explains how machines list it. The body embeds
 * shortKey(key), so for "ed25519:" followed by 64 hex digits the text quotes "ed25519:", the first
 * 16 digits and an ellipsis. Copy only calls onCopy, and the dialog stays open afterwards.
 */
@Composable
private fun DefaultKeyDialog(
    key: String,
    machines: List<String>,
    onDismiss: () -> Unit,
    onCopy: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onCopy) { Text("Copy") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        },
        title = { Text("Default key") },
        text = {
            Column {
                Text(
                    text = key,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(Dimens.sm))
                Text(
                    text = "Made when this phone was set up, and kept on it. Every approval is signed with it; machines list it as ${shortKey(key)} among their approvers.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The "Approves for" line appears only when there is at least one machine label;
                // with none, the dialog ends at the explanation.
                if (machines.isNotEmpty()) {
                    Spacer(Modifier.height(Dimens.sm))
                    Text(
                        text = "Approves for ${machines.joinToString(", ")}",
                    )
                }
            }
        },
    )
}

/**
 * Detail page for one key. The key is looked up by keyId in the view model's key list on every
 * recomposition, so renames, grants and push state come straight from the flows. Each dialog is
 * driven by one saveable flag or machine id, and only dialogs whose flag is set are composed.
 */
@Composable
fun KeyScreen(
    activity: FragmentActivity,
    keyId: String,
    vm: KeychainViewModel,
    enrollVm: OpenPgpEnrollmentViewModel,
    onAddServer: (String) -> Unit,
    onOpenMachine: (String) -> Unit,
    onDeleted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val keys by vm.keys.collectAsState()
    val connections by vm.connections.collectAsState()
    val servers by vm.servers.collectAsState()
    val enrollState by enrollVm.state.collectAsState()
    // A null result is the normal way out after delete: once the keys flow no longer holds this
    // id, the lookup returns null.
    val key = keys.firstOrNull { it.keyId == keyId }
    if (key == null) {
        // The key is gone (deleted here or elsewhere); leave the screen.
        LaunchedEffect(Unit) { onDeleted() }
        // Returning here draws nothing else in this pass. LaunchedEffect(Unit) runs onDeleted once
        // for as long as the key stays missing, not on every recomposition.
        return
    }
    // rememberSaveable keeps an open dialog, and the machine awaiting confirmation, across
    // activity recreation.
    var renaming by rememberSaveable { mutableStateOf(false) }
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    var exporting by rememberSaveable { mutableStateOf(false) }
    val pickingState = rememberSaveable { mutableStateOf(false) }
    var pickingMachine by pickingState
    // Holds the id of a machine waiting for the separate-identity confirmation; null means that
    // confirmation dialog is not shown.
    val pendingGrantState = rememberSaveable { mutableStateOf<String?>(null) }
    var pendingGrant by pendingGrantState

    // The OpenPGP dialogs follow enrollVm's state alone. They appear once the GPG row below calls
    // begin, and close when the state reaches Dismissed.
    OpenPgpStateDialogs(context, enrollState, enrollVm)

    if (renaming) {
        // The dialog closes only after rename has been called; Cancel or an outside tap leaves the
        // label as it was.
        RenameKeyDialog(
            currentLabel = key.label,
            onDismiss = { renaming = false },
            onRename = {
                vm.rename(key.keyId, it)
                renaming = false
            },
        )
    }
    if (exporting) {
        OpenSshExportDialog(
            context = context,
            key = key,
            onDismiss = { exporting = false },
        )
    }
    if (confirmDelete) {
        // Delete clears the flag and then calls delete. When the key leaves the flow, the null
        // check near the top leaves the page.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    vm.delete(key.keyId)
                }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text("Cancel") }
            },
            title = { Text("Delete \"${key.label}\"?") },
            text = {
                Text(
                    when {
                        // Order matters: a YubiKey key gets the YubiKey wording even if it is also
                        // pseudonymous, so only software keys reach the identity or erase wording.
                        key.backend == KeyBackend.YUBIKEY ->
                            "The YubiKey keeps its key. This phone forgets it, and machines can no longer ask for it."
                        key.pseudonymous ->
                            "This key is a separate identity. Deleting it discards that identity for good, and machines can no longer ask for it."
                        else ->
                            "The key is erased from this phone, and machines can no longer ask for it. Servers that accept it will need a different key."
                    },
                )
            },
        )
    }
    if (pickingMachine) {
        // Only connections without a grant for this key are offered, so a machine that is already
        // allowed cannot be picked again. The list is rebuilt on every recomposition.
        val candidates = connections.filter { !key.isGrantedTo(it.id) }
        AlertDialog(
            onDismissRequest = { pickingMachine = false },
            confirmButton = { },
            dismissButton = {
                TextButton(onClick = { pickingMachine = false }) { Text("Cancel") }
            },
            title = { Text("Allow another machine") },
            text = { MachinePicker(key, candidates, pickingState, vm, pendingGrantState)() },
        )
    }
    // Copied into a local val so the null check smart-casts it to String for the dialog text and
    // its callbacks.
    val machineId = pendingGrant
    if (machineId != null) {
        // Grant grants and then clears pendingGrant. Cancel or dismissal clears it without
        // granting, so a pending id never outlives this dialog.
        AlertDialog(
            onDismissRequest = { pendingGrant = null },
            confirmButton = { SpreadGrantButton(vm, key, machineId, pendingGrantState)() },
            dismissButton = { SpreadCancelButton(pendingGrantState)() },
            title = { Text("Link this identity?") },
            text = {
                Text(
                    "\"${key.label}\" was made as a separate identity. Letting ${vm.connectionLabel(machineId)} use it too means both can be linked to the same person.",
                )
            },
        )
    }

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // The subtitle is built from backend and flag. For example, a software pseudonymous key
        // reads "Stored on this phone · Ed25519 · separate identity". Any backend other than
        // SOFTWARE is described as a YubiKey.
        PageTitle(
            key.label,
            (if (key.backend == KeyBackend.SOFTWARE) "Stored on this phone" else "On a YubiKey") +
                " · Ed25519" +
                (if (key.pseudonymous) " · separate identity" else ""),
        )
        MonoBox(
            key.fingerprint,
            "Fingerprint, as ssh-keygen -l prints it",
            Modifier.padding(top = Dimens.sm),
        ) {
            // Copies key.fingerprint as it is stored, under the clip label "Fingerprint".
            TextButton(onClick = { copyToClipboard(context, "Fingerprint", key.fingerprint) }) {
                Text("Copy")
            }
        }
        SectionLabelWithAdd("Signs in to", { onAddServer(key.keyId) }, "Add a server")
        // Lists only servers whose keyId matches this key, and the rows have no click action here.
        // The subtitle is dropped when machineLabels returns an empty list; otherwise it reads
        // like "from desk, ci".
        servers.filter { it.keyId == key.keyId }.forEach { server ->
            val machines = vm.machineLabels(server.machineIds).takeIf(List<String>::isNotEmpty)
            ListRow(
                title = "${server.user}@${server.label}",
                subtitle = machines?.let { "from ${it.joinToString(", ")}" },
                mono = true,
            )
        }
        // The add action is shown only while some connection still lacks a grant, which is the
        // same test the picker uses for its candidates. This keeps the picker from opening with an
        // empty list.
        if (connections.any { !key.isGrantedTo(it.id) }) {
            SectionLabelWithAdd("Machines that may ask for it", { pickingMachine = true }, "Allow another machine")
        } else {
            SectionLabel("Machines that may ask for it")
        }
        val granted = connections.filter { key.isGrantedTo(it.id) }
        if (granted.isEmpty()) {
            Text(
                text = "None yet.",
                modifier = Modifier.padding(horizontal = Dimens.gutter, vertical = Dimens.sm),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        granted.forEach { machine ->
            val pushed = key.grantFor(machine.id)?.isPushed == true
            // Tapping the row opens that machine. Remove calls revoke at once, with no
            // confirmation step.
            ListRow(
                title = machine.label,
                subtitle = if (pushed) null else "Not sent to ${machine.label} yet. It will be sent when the machine is reachable.",
                onClick = { onOpenMachine(machine.id) },
                trailing = {
                    TextButton(onClick = { vm.revoke(key.keyId, machine.id) }) { Text("Remove") }
                },
            )
        }
        SectionLabel("Use this key")
        ListRow(
            title = "Public key",
            subtitle = "Copy or share the OpenSSH line",
            onClick = { exporting = true },
        )
        // There are three cases. A key already set up for OpenPGP reuses its stored uid. A
        // software key without it gets a uid suggested from its label. A YubiKey key without it
        // gets a row with no click action. The first two both call enrollVm.begin, and
        // OpenPgpStateDialogs then shows the flow.
        if (key.openpgp != null) {
            ListRow(
                title = "Sign git commits with GPG",
                subtitle = key.openpgp.uid,
                onClick = { enrollVm.begin(key.keyId, key.openpgp.uid) },
            )
        } else if (key.backend == KeyBackend.SOFTWARE) {
            ListRow(
                title = "Sign git commits with GPG",
                subtitle = "Not set up",
                onClick = { enrollVm.begin(key.keyId, suggestOpenPgpUid(key.label, null)) },
            )
        } else {
            ListRow(
                title = "Sign git commits with GPG",
                subtitle = "Import the YubiKey's own OpenPGP key on your computer",
            )
        }
        ListRow(
            title = "Rename",
            onClick = { renaming = true },
            chevron = false,
        )
        Spacer(Modifier.height(Dimens.xl))
        // Only sets confirmDelete; the key is removed only from the confirmation dialog above.
        OutlineAction(
            "Delete this key",
            { confirmDelete = true },
            Modifier.padding(horizontal = Dimens.gutter),
            true,
        )
        Spacer(Modifier.height(Dimens.xl))
    }
}

/**
 * Shows each non-null message as a snackbar and then calls messageShown. showSnackbar suspends
 * until the snackbar goes away, so the message is cleared after it has been on screen. The effect
 * is keyed on the message: a new value cancels a snackbar still showing, and in that case
 * messageShown is not reached for the cancelled one.
 */
@Composable
fun KeychainMessages(
    vm: KeychainViewModel,
    snackbar: SnackbarHostState,
) {
    val message by vm.message.collectAsState()
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            vm.messageShown()
        }
    }
}

/**
 * Top-level list of keys and servers. It takes the app container from the activity's application
 * to create YubiKey gateways and read the device key. It holds which add, create or server dialog
 * is open, and hands navigation to onOpenKey and onAddServer.
 */
@Composable
fun KeysScreen(
    activity: FragmentActivity,
    vm: KeychainViewModel,
    onOpenKey: (String) -> Unit,
    onAddServer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val container = (activity.application as SignetApplication).appContainer
    val keys by vm.keys.collectAsState()
    val servers by vm.servers.collectAsState()
    val connections by vm.connections.collectAsState()
    val busy by vm.busy.collectAsState()
    val enrollState by vm.enrollState.collectAsState()
    var adding by rememberSaveable { mutableStateOf(false) }
    var creating by rememberSaveable { mutableStateOf(false) }
    // Plain remember rather than rememberSaveable, so an open server dialog is not restored after
    // the activity is recreated.
    var openServer by remember { mutableStateOf<SshServer?>(null) }

    // The sheet follows vm.enrollState on its own. The name callback opens the new key only when
    // confirmYubiKeyName returns an id. The last callback starts a read and hands the view model a
    // factory that creates a gateway for this activity.
    YubiKeyEnrollSheet(
        enrollState,
        activity,
        { name: String -> vm.confirmYubiKeyName(name)?.let { onOpenKey(it) } },
        vm::cancelYubiKeyRead,
        { vm.startYubiKeyRead { container.createYubiKeyGateway(activity) } },
    )
    // Each choice first clears adding so the chooser closes. Creating then opens CreateKeyDialog,
    // while the YubiKey choice starts a read through the view model.
    if (adding) {
        AddKeyDialog(
            onDismiss = { adding = false },
            onCreate = {
                adding = false
                creating = true
            },
            onYubiKey = {
                adding = false
                vm.startYubiKeyRead { container.createYubiKeyGateway(activity) }
            },
        )
    }
    if (creating) {
        // creating is cleared right after createSoftwareKey is called, without waiting for the
        // result; the busy guard on the add action is what holds back another attempt.
        CreateKeyDialog(
            busy = busy,
            onDismiss = { creating = false },
            onCreate = { label, pseudonymous ->
                vm.createSoftwareKey(label, pseudonymous)
                creating = false
            },
        )
    }
    val server = openServer
    if (server != null) {
        // Remove calls removeServer and closes the dialog in the same tap.
        ServerDialog(
            server = server,
            keyLabel = vm.keyLabel(server.keyId),
            machines = vm.machineLabels(server.machineIds),
            onDismiss = { openServer = null },
            onRemove = {
                vm.removeServer(server)
                openServer = null
            },
        )
    }
    val context = LocalContext.current
    // Computed once for as long as this composable stays in composition. Any exception while
    // reading or formatting the device public key becomes null, which hides both the Default key
    // row and its dialog.
    val approvalKey = remember {
        runCatching { approvalKeyText(container.deviceKeyManager.publicKeyBytes()) }.getOrNull()
    }
    var showingDefaultKey by remember { mutableStateOf(false) }
    // Copy writes the full key text, not the shortened form, and confirms with a short toast while
    // the dialog stays open.
    if (showingDefaultKey && approvalKey != null) {
        DefaultKeyDialog(
            key = approvalKey,
            machines = connections.map { it.label },
            onDismiss = { showingDefaultKey = false },
            onCopy = {
                copyToClipboard(context, "Signet key", approvalKey)
                Toast.makeText(context, "Key copied", Toast.LENGTH_SHORT).show()
            },
        )
    }

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // The add action does nothing while busy, so no chooser opens during a running operation.
        TabTitle("Keys", { if (!busy) adding = true }, "Add a key")
        if (approvalKey != null) {
            // With machines desk and ci the subtitle reads "On this phone · approves for desk,
            // ci"; with none it reads "On this phone · not used yet".
            val machines = connections.map { it.label }
            ListRow(
                title = "Default key",
                subtitle = "On this phone · " +
                    if (machines.isEmpty()) "not used yet" else "approves for ${machines.joinToString(", ")}",
                onClick = { showingDefaultKey = true },
            )
        }
        // The empty text needs both an empty key list and no readable default key, because the
        // default key row above already fills the section.
        if (keys.isEmpty() && approvalKey == null) {
            Text(
                text = "No keys yet.",
                modifier = Modifier.padding(horizontal = Dimens.gutter, vertical = Dimens.sm),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Each row opens the detail page by keyId. Its subtitle joins backendLabel with the view
        // model's usage summary.
        keys.forEach { key ->
            ListRow(
                title = key.label,
                subtitle = backendLabel(key) + " · " + vm.usageSummary(key),
                onClick = { onOpenKey(key.keyId) },
            )
        }
        SectionLabelWithAdd("Servers", onAddServer, "Add a server")
        if (servers.isEmpty()) {
            Text(
                text = "No servers yet.",
                modifier = Modifier.padding(horizontal = Dimens.gutter, vertical = Dimens.sm),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Tapping a row stores the whole SshServer in openServer, which opens ServerDialog above.
        servers.forEach { entry ->
            ListRow(
                title = "${entry.user}@${entry.label}",
                subtitle = serverSubtitle(entry, vm),
                mono = true,
                onClick = { openServer = entry },
            )
        }
        Spacer(Modifier.height(Dimens.xl))
    }
}

/**
 * Edits the OpenPGP user id before enrollment. The field starts from suggestedUid, but remember
 * has no key, so a different suggestion arriving while the dialog stays composed does not replace
 * the text. Set up passes the text unchecked to onEnroll.
 */
@Composable
private fun OpenPgpEnrollDialog(
    suggestedUid: String,
    onDismiss: () -> Unit,
    onEnroll: (String) -> Unit,
) {
    val uid = remember { mutableStateOf(suggestedUid) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onEnroll(uid.value) }) { Text("Set up") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Sign git commits with GPG") },
        text = { UidField(uid) },
    )
}

/**
 * Shown after a successful enrollment. It displays the fingerprint, keygrip and armored public key
 * (OpenPgpResultDialogBody). Done and dismissal both call onDismiss.
 */
@Composable
private fun OpenPgpResultDialog(
    context: Context,
    result: OpenPgpExportResult,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Done") }
        },
        title = { Text("GPG signing is set up") },
        text = { OpenPgpResultDialogBody(result, context) },
    )
}

/**
 * Maps each enrollment state to at most one dialog. The Working dialog ignores dismissal and has
 * no buttons, so it stays until the state changes. Editing enrolls with the forKeyId stored in the
 * state. Every other exit goes through model.dismiss.
 */
@Composable
private fun OpenPgpStateDialogs(
    context: Context,
    state: OpenPgpEnrollmentViewModel.State,
    model: OpenPgpEnrollmentViewModel,
) {
    when (state) {
        is OpenPgpEnrollmentViewModel.State.Editing -> OpenPgpEnrollDialog(
            suggestedUid = state.suggestedUid,
            onDismiss = { model.dismiss() },
            onEnroll = { uid -> model.enroll(state.forKeyId, uid) },
        )
        is OpenPgpEnrollmentViewModel.State.Working -> AlertDialog(
            onDismissRequest = { },
            confirmButton = { },
            title = { Text("Setting up GPG signing") },
            text = { SigningUserIdProgress() },
        )
        is OpenPgpEnrollmentViewModel.State.Done -> OpenPgpResultDialog(
            context = context,
            result = state.result,
            onDismiss = { model.dismiss() },
        )
        is OpenPgpEnrollmentViewModel.State.Failed -> AlertDialog(
            onDismissRequest = { model.dismiss() },
            confirmButton = {
                TextButton(onClick = { model.dismiss() }) { Text("OK") }
            },
            title = { Text("Could not set up GPG signing") },
            text = { Text(state.message) },
        )
        is OpenPgpEnrollmentViewModel.State.Dismissed -> Unit
    }
}

/**
 * Builds the OpenSSH line once per public key and label, using a comment of "signet-" plus the
 * label, so a key labelled laptop gets the comment signet-laptop. runCatching keeps any failure
 * inside the Result, which OpenSshExportDialogBody shows with Copy and Share, or as its message.
 */
@Composable
private fun OpenSshExportDialog(
    context: Context,
    key: KeychainKey,
    onDismiss: () -> Unit,
) {
    val exportLine = remember(key.pubkeyB64, key.label) {
        runCatching { openSshEd25519PublicKey(key.pubkeyB64, "signet-${key.label}") }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        },
        title = { Text("Public key") },
        text = { OpenSshExportDialogBody(exportLine, context) },
    )
}

/**
 * Starts from the current label and passes the edited text to onRename unchanged; blank or
 * unchanged labels are not filtered here.
 */
@Composable
private fun RenameKeyDialog(
    currentLabel: String,
    onDismiss: () -> Unit,
    onRename: (String) -> Unit,
) {
    var newLabel by remember { mutableStateOf(currentLabel) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onRename(newLabel) }) { Text("Rename") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Rename key") },
        text = {
            OutlinedTextField(
                value = newLabel,
                onValueChange = { newLabel = it },
                label = { Text("Label") },
                singleLine = true,
            )
        },
    )
}

/**
 * Details for one server: the host key fingerprint from its stored policy, the signing key when
 * keyLabel is not null, and the machines when there are any. Remove only calls onRemove; the body
 * text tells the user the key stays installed on the server.
 */
@Composable
private fun ServerDialog(
    server: SshServer,
    keyLabel: String?,
    machines: List<String>,
    onDismiss: () -> Unit,
    onRemove: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onRemove) { Text("Remove") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        },
        title = { Text("${server.user}@${server.label}") },
        text = {
            Column {
                Text(
                    text = "Server key",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                ChunkedFingerprint(sshHostFingerprint(server.policy))
                Spacer(Modifier.height(Dimens.sm))
                if (keyLabel != null) {
                    Text(
                        text = "Signs in with $keyLabel",
                    )
                }
                if (machines.isNotEmpty()) {
                    Text(text = "From ${machines.joinToString(", ")}")
                }
                Spacer(Modifier.height(Dimens.sm))
                Text(
                    text = "Removing it stops your phone signing logins to this server. The key stays installed on the server.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}

/**
 * Prefixes "ed25519:" to the bytes as lowercase hex, two digits per byte. %02x on a Byte prints
 * negative values in their unsigned form, so the bytes 0x01 and 0xAB give "ed25519:01ab". The byte
 * count is not checked, so any length is formatted.
 */
fun approvalKeyText(publicKey: ByteArray): String {
    return "ed25519:" + publicKey.joinToString("") { "%02x".format(it) }
}

/**
 * This when over KeyBackend is an exhaustive expression, so a new backend will not compile until
 * it gets a label here.
 */
private fun backendLabel(key: KeychainKey): String =
    when (key.backend) {
        KeyBackend.SOFTWARE -> "On this phone"
        KeyBackend.YUBIKEY -> "YubiKey"
    }

/**
 * Puts the text on the system clipboard as a plain-text clip named by label, casting the service
 * to ClipboardManager.
 */
internal fun copyToClipboard(
    context: Context,
    label: String,
    text: String,
) {
    context.getSystemService(Context.CLIPBOARD_SERVICE)
        .let { it as ClipboardManager }
        .setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * Creates both view models with plain remember, so they live as long as the caller's composition
 * slot rather than in a ViewModelStore. They are rebuilt if that slot leaves composition or the
 * activity is recreated. Both are given the container's keychainStore.
 */
@Composable
fun rememberKeychainViewModels(
    activity: FragmentActivity,
): Pair<KeychainViewModel, OpenPgpEnrollmentViewModel> {
    val app = activity.application as SignetApplication
    val container = app.appContainer
    val keychainModel = remember {
        KeychainViewModel(
            container.keychainStore,
            container.keychainKeyManager,
            container.keychainRepository,
            container.pairedDaemonsStore,
            container.sshServers,
        )
    }
    val openPgpModel = remember {
        OpenPgpEnrollmentViewModel(
            container.keychainStore,
            object : OpenPgpDigestSigner {
                override suspend fun sign(
                    key: KeychainKey,
                    digest: ByteArray,
                ): ByteArray = when (key.backend) {
                    KeyBackend.SOFTWARE -> container.keychainKeyManager.sign(
                        key,
                        digest,
                        activity,
                    )
                    KeyBackend.YUBIKEY -> error(
                        "This YubiKey already publishes its own OpenPGP public key.",
                    )
                }
            },
        )
    }
    return keychainModel to openPgpModel
}

/**
 * Joins the key label and "from" plus machine names with " · ", skipping whichever is missing. For
 * example, it gives "work · from desk, ci", or just "from desk". When both are missing, the joined
 * text is empty and the host fingerprint is used instead.
 */
private fun serverSubtitle(
    server: SshServer,
    model: KeychainViewModel,
): String {
    val keyLabel = model.keyLabel(server.keyId)
    val machines = model.machineLabels(server.machineIds).takeIf(List<String>::isNotEmpty)
    return listOfNotNull(
        keyLabel,
        machines?.let { "from ${it.joinToString(", ")}" },
    ).joinToString(" · ").ifEmpty { sshHostFingerprint(server.policy) }
}

/**
 * Sends the text as text/plain through an ACTION_SEND chooser. The default title suits the OpenPGP
 * result dialog; other callers pass their own.
 */
internal fun sharePlainText(
    context: Context,
    text: String,
    chooserTitle: String = "Share OpenPGP public key",
) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, chooserTitle))
}

/**
 * Keeps the part before the first colon, then the first 16 characters after it, then an ellipsis:
 * "ed25519:" plus 64 hex digits becomes "ed25519:" plus 16 digits and "…". limit = 2 leaves any
 * later colons in the tail. With no colon the tail is empty, so "abc" becomes "abc:…". The
 * ellipsis is added even when the tail is 16 characters or shorter.
 */
fun shortKey(key: String): String {
    val parts = key.split(":", limit = 2)
    return parts[0] + ":" + parts.getOrElse(1) { "" }.take(16) + "…"
}
