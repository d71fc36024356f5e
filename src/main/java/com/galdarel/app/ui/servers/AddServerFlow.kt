/*
 * Builds the page for saving an SSH server the phone can't contact. The user picks one of the
 * phone's keys, copies its OpenSSH public line onto the server, types the host, port, account and
 * host key, and ticks paired machines. Every keystroke updates saveable state, and each
 * recomposition re-derives the host, port and host policy from that state, so the form has no
 * separate validation step. Saving stores an SshServer through the app container, starts
 * background grants of the key to the chosen machines and then hands control back through onDone.
 * The row composable draws both the key radio list and the machine checkboxes, and the copy and
 * share helpers send the public line to the clipboard or a system chooser.
 */
package com.galdarel.app.ui.servers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.SshServer
import com.galdarel.app.data.openSshEd25519PublicKey
import com.galdarel.app.data.sshHostFingerprint
import com.galdarel.app.data.sshHostPolicy
import com.galdarel.app.ui.components.MonoBox
import com.galdarel.app.ui.components.PageTitle
import com.galdarel.app.ui.components.PrimaryAction
import com.galdarel.app.ui.components.SectionLabel
import com.galdarel.app.ui.theme.Dimens
import kotlinx.coroutines.launch

/**
 * One tappable row that acts as a radio button or a checkbox depending on isRadio; the whole row,
 * not just the small control, receives the click and the accessibility role.
 */
@Composable
fun ChoiceRow(
    title: String,
    subtitle: String?,
    selected: Boolean,
    isRadio: Boolean,
    onClick: () -> Unit,
) {
    // selectable only reports a tap, so onClick must set the selection itself; toggleable's lambda
    // ignores the new value it is given and calls onClick, leaving the caller to flip the state.
    val semantics =
        if (isRadio) {
            Modifier.selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
        } else {
            Modifier.toggleable(value = selected, role = Role.Checkbox, onValueChange = { onClick() })
        }
    Row(
        Modifier.fillMaxWidth()
            .then(semantics)
            .padding(horizontal = Dimens.gutter, vertical = Dimens.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The controls get null callbacks so they take no clicks of their own; the row's
        // selectable or toggleable modifier is the single click target, and screen readers hear
        // one element instead of two.
        if (isRadio) RadioButton(
            selected = selected,
            onClick = null,
        ) else Checkbox(
            checked = selected,
            onCheckedChange = null,
        )
        Spacer(Modifier.width(Dimens.md))
        Column {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            // Skipped when null, as for machine rows, so those rows show a single line of text.
            if (subtitle != null) Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Adds a server the phone can't reach: the user picks which of this phone's keys the server
 * should accept, enters the server's details and chooses the machines that may sign in.
 */
@Composable
fun ManualServerPage(
    activity: FragmentActivity,
    initialKeyId: String?,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // The page needs the app's container for the key store, the paired machines, the server store
    // and the app scope.
    val app = activity.application as SignetApplication
    val container = app.appContainer
    val keys by container.keychainStore.keys.collectAsStateWithLifecycle()
    val daemons by container.pairedDaemonsStore.daemons.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Evaluated only on the first composition; if initialKeyId is null and the keys flow has no
    // key yet, nothing is selected until the user taps a row.
    var selectedKeyId by rememberSaveable { mutableStateOf(initialKeyId ?: keys.firstOrNull()?.keyId) }
    var hostInput by rememberSaveable { mutableStateOf("") }
    var portInput by rememberSaveable { mutableStateOf("") }
    var userInput by rememberSaveable { mutableStateOf("") }
    var hostKeyInput by rememberSaveable { mutableStateOf("") }
    // Preselects only the first paired machine, e.g. machines [a, b, c] start as [a]; the list
    // starts empty if no machines are paired at first composition.
    var selectedMachineIds by rememberSaveable { mutableStateOf(daemons.map { it.id }.take(1)) }
    // Holds the last save failure; it stays on screen until a later failed save replaces it or the
    // page is left.
    var error by rememberSaveable { mutableStateOf<String?>(null) }

    // Null when no key has the selected id, for instance before any pick, which hides step 1 and
    // disables saving.
    val key = keys.firstOrNull { it.keyId == selectedKeyId }
    // Everything from the first colon in the host field is dropped, so "server.example.com:2222"
    // becomes "server.example.com". The port is taken only from its own field; empty means 22.
    val host = hostInput.trim().substringBefore(':')
    // A blank field gives 22; text that isn't a whole number, such as "22a", or a number beyond
    // Int range makes port null, which in turn leaves policy null.
    val port = portInput.trim().ifEmpty { "22" }.toIntOrNull()
    // Any failure here means the server isn't saveable; it must not take the page down with it.
    // The server is named after its host. The user text is passed untrimmed.
    val policy = port?.let { runCatching { sshHostPolicy(host, userInput, hostKeyInput) }.getOrNull() }

    Column(
        Modifier.fillMaxSize()
            .imePadding() // keep the form above the keyboard
            .verticalScroll(rememberScrollState()),
    ) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back") }
        PageTitle(
            "Add a server by hand",
            "For a server this phone can't reach. Your phone signs a login only to servers saved here.",
        )

        SectionLabel("Key the server should accept")
        // The radio group below is then empty, so this hint is the only content of the key
        // section.
        if (keys.isEmpty()) {
            Text(
                "Add a key on the Keys tab first.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = Dimens.gutter),
            )
        }
        // Marks the key rows as one single-choice set for accessibility services.
        Column(Modifier.selectableGroup()) {
            for (k in keys) {
                ChoiceRow(
                    title = k.label,
                    subtitle = keyKind(k),
                    selected = k.keyId == selectedKeyId,
                    isRadio = true,
                ) { selectedKeyId = k.keyId }
            }
        }

        if (key != null) {
            SectionLabel("1. Add this line on the server")
            Text(
                "Put it in ~/.ssh/authorized_keys for the account you'll sign in as, using the " +
                    "server's console or a login you already have.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = Dimens.gutter, vertical = Dimens.xs),
            )
            // If building the line throws, an empty string is shown and would be copied or shared
            // as is; the comment part of the line is "signet-" followed by the key's label.
            val publicLine =
                runCatching { openSshEd25519PublicKey(key.pubkeyB64, "signet-" + key.label) }.getOrDefault("")
            MonoBox(publicLine, key.label) {
                TextButton(onClick = { copy(context, publicLine) }) {
                    Icon(
                        Icons.Outlined.ContentCopy,
                        contentDescription = null,
                        modifier = Modifier.padding(end = Dimens.xs),
                    )
                    Text("Copy")
                }
                TextButton(onClick = { share(context, publicLine) }) {
                    Icon(
                        Icons.Outlined.Share,
                        contentDescription = null,
                        modifier = Modifier.padding(end = Dimens.xs),
                    )
                    Text("Share…")
                }
            }
        }

        SectionLabel("2. Tell the phone which server it is")
        Column(
            Modifier.padding(horizontal = Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            OutlinedTextField(
                value = hostInput,
                onValueChange = { hostInput = it },
                label = { Text("Hostname or IP") },
                supportingText = { Text("server.example.com") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = portInput,
                onValueChange = { portInput = it },
                label = { Text("Port") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = userInput,
                onValueChange = { userInput = it },
                label = {
                    Text(
                        "Sign in as",
                        style = MaterialTheme.typography.bodySmall,
                        fontFamily = FontFamily.Monospace,
                    )
                },
                supportingText = {
                    Text("any", fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                },
                textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = hostKeyInput,
                onValueChange = { hostKeyInput = it },
                label = { Text("Server host key") },
                supportingText = {
                    Text("The ssh-ed25519 line from /etc/ssh/ssh_host_ed25519_key.pub on the server")
                },
                textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                modifier = Modifier.fillMaxWidth(),
            )

            // The fingerprint appears only once the host, port, user and host key have produced a
            // policy, matching when saving becomes possible.
            if (policy != null) {
                Text("Check this matches ssh-keygen -lf on the server:", style = MaterialTheme.typography.bodySmall)
                // Computed from the policy on every recomposition, so editing any field changes or
                // removes the fingerprint at once.
                Text(
                    sshHostFingerprint(policy),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // With no paired machines this step is hidden and selectedMachineIds keeps whatever it
        // held, normally an empty list.
        if (daemons.isNotEmpty()) {
            SectionLabel("3. Sign in from")
            for (daemon in daemons) {
                ChoiceRow(
                    title = daemon.label,
                    subtitle = null,
                    selected = daemon.id in selectedMachineIds,
                    isRadio = false,
                ) {
                    // Removes the id if present and appends it otherwise, so the list never holds
                    // a machine twice; the order follows the order of taps.
                    selectedMachineIds =
                        if (daemon.id in selectedMachineIds) selectedMachineIds - daemon.id
                        else selectedMachineIds + daemon.id
                }
            }
            Text(
                "These machines may then ask your phone to sign in with this key. Set up Signet's " +
                    "SSH agent on them for this server.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = Dimens.gutter),
            )
        }

        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(Dimens.gutter))
        }
        Spacer(Modifier.height(Dimens.lg))
        // The save lambda runs on the click itself; only the key grants that follow it run
        // asynchronously.
        PrimaryAction(
            "Save server",
            {
                // The !! operators hold because the button is enabled only when key and policy are
                // non-null, and policy is non-null only if port parsed; any exception thrown by
                // save goes to onFailure, which shows its message or a fallback text.
                runCatching { container.sshServers.save(SshServer(policy!!, key!!.keyId, selectedMachineIds, host, port!!)) }
                    .onSuccess {
                        // Grant the key to each chosen machine that doesn't hold it yet.
                        for (machineId in selectedMachineIds) {
                            // isGrantedTo reads the key as it was when the page last recomposed,
                            // so a machine that already holds the key is skipped without a second
                            // grant.
                            if (!key!!.isGrantedTo(machineId)) {
                                // Launched on the container's appScope rather than a scope tied to
                                // this composition; onDone runs without waiting for the grant, and
                                // grant errors are not shown on this page.
                                container.appScope.launch {
                                    container.keychainRepository.grant(key.keyId, machineId)
                                }
                            }
                        }
                        onDone()
                    }
                    .onFailure { error = it.message ?: "Couldn't save the server" }
            },
            modifier = Modifier.padding(horizontal = Dimens.gutter),
            enabled = key != null && policy != null,
        )
        Spacer(Modifier.height(Dimens.xl))
    }
}

/**
 * Places the value on the system clipboard as plain text labelled "OpenSSH public key", replacing
 * the previous clip.
 */
fun copy(context: Context, value: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("OpenSSH public key", value))
}

fun share(context: Context, value: String) {
    val send =
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, value)
        }
    // createChooser wraps the plain-text send intent, so the user picks the receiving app each
    // time rather than a remembered default.
    context.startActivity(Intent.createChooser(send, "Share public key"))
}

/**
 * Gives the subtitle for key rows; a when expression must cover every KeyBackend case, so adding a
 * backend requires a label here before this code compiles.
 */
fun keyKind(key: KeychainKey): String =
    when (key.backend) {
        KeyBackend.SOFTWARE -> "On this phone"
        KeyBackend.YUBIKEY -> "On a YubiKey"
    }
