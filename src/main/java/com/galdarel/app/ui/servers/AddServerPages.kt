/*
 * Compose screens for adding a server over SSH, driven by the step flow of AddServerViewModel:
 * address entry, connecting, the host key check, key choice, work in progress, and a result page.
 * A manual page is reachable from the address step. AddServerFlow collects the model's step and
 * error flows and shows one page for the current step. The pages call model methods such as
 * connect, trustAndContinue and back, and these move the step forward or back. The key choice page
 * keeps its selections in saveable Compose state and hands those State objects to installChosenKey
 * from a coroutine.
 */
package com.galdarel.app.ui.servers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galdarel.app.SignetApplication
import com.galdarel.app.ui.components.ListAction
import com.galdarel.app.ui.components.MonoBox
import com.galdarel.app.ui.components.PageTitle
import com.galdarel.app.ui.components.PrimaryAction
import com.galdarel.app.ui.components.SectionLabel
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.servers.AddServerViewModel.Step
import com.galdarel.app.ui.settings.YubiKeyEnrollSheet
import com.galdarel.app.ui.theme.Dimens
import kotlinx.coroutines.launch

/** Selection value meaning "make a new key on this phone" rather than an existing key id. */
internal const val NEW_PHONE_KEY = "new-phone-key"

/**
 * Add a server: the phone connects to it directly over SSH and installs a key there. Falls back to the
 * manual page when the user chooses to add the key by hand.
 */
@Composable
fun AddServerFlow(
    activity: FragmentActivity,
    keychainVm: KeychainViewModel,
    preselectedKeyId: String?,
    onDone: () -> Unit,
) {
    // The container supplies every dependency the view model factory below needs: keychain store,
    // keychain repository, SSH servers, command client, and paired daemons store.
    val container = (activity.application as SignetApplication).appContainer
    // rememberSaveable keeps manual mode across configuration changes. While it is true, the whole
    // flow is replaced by ManualServerPage and the early return skips the viewModel call below.
    // Its back callback sets manual to false, which brings this flow back.
    var manual by rememberSaveable { mutableStateOf(false) }
    if (manual) {
        ManualServerPage(activity, preselectedKeyId, { manual = false }, onDone)
        return
    }
    // The initializer runs only when the current ViewModel store owner has no AddServerViewModel
    // yet, so the container values are captured once. The trailing lambda reads
    // pairedDaemonsStore.daemons.value each time the model invokes it, so it yields the list
    // current at that call rather than at construction.
    val viewModel: AddServerViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                AddServerViewModel(
                    container.keychainStore,
                    container.keychainRepository,
                    container.sshServers,
                    container.commandClient,
                ) { container.pairedDaemonsStore.daemons.value }
            }
        },
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each new
    // step or error value recomposes this screen and picks the page shown.
    val step by viewModel.step.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState())) {
        // The close button acts according to the step. On Address or Done it leaves the flow
        // through onDone. While Connecting or Working it does nothing. On any other step it calls
        // viewModel.back().
        IconButton(onClick = {
            when (step) {
                is Step.Done, is Step.Address -> onDone()
                is Step.Working, is Step.Connecting -> Unit
                else -> viewModel.back()
            }
        }) { Icon(Icons.Default.Close, contentDescription = "Back") }

        // Binding the step to current lets the smart cast pass the concrete HostKey or Done value
        // to its page. The Working branch collects the progress flow only while that step is on
        // screen.
        when (val current = step) {
            is Step.Address -> AddressPage(viewModel, error) { manual = true }
            is Step.Connecting -> Busy("Connecting to ${viewModel.host}\u2026")
            is Step.HostKey -> HostKeyPage(viewModel, current)
            is Step.ChooseKey -> ChooseKeyPage(activity, viewModel, keychainVm, preselectedKeyId, error)
            is Step.Working -> Busy(viewModel.progress.collectAsStateWithLifecycle().value)
            is Step.Done -> DonePage(viewModel, current, onDone)
        }
    }
}

@Composable
private fun AddressPage(model: AddServerViewModel, error: String?, onAddByHand: () -> Unit) {
    // Each field is seeded from the model's values, but rememberSaveable uses that seed only when
    // it has no saved value for this composition.
    var host by rememberSaveable { mutableStateOf(model.host) }
    var user by rememberSaveable { mutableStateOf(model.user) }
    var port by rememberSaveable { mutableStateOf(model.port.toString()) }
    var label by rememberSaveable { mutableStateOf(model.label) }
    // portNumber is null for text that isn't an integer or lies outside 1..65535. For example, ""
    // gives null, "0" gives null, "22" gives 22, and "99999" parses but fails the range check.
    val portNumber = port.toIntOrNull()?.takeIf { it in 1..65535 }

    PageTitle(
        "Add a server",
        "Your phone connects to it directly to add a key. The server must be reachable from this phone.",
    )
    Column(Modifier.padding(horizontal = Dimens.gutter), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        // trim runs on every keystroke, so a space typed at the end of the field is removed at
        // once. Typed host, user and label values therefore carry no spaces, while pasted text
        // keeps any inner spaces.
        OutlinedTextField(
            value = host,
            onValueChange = { host = it.trim() },
            label = { Text("Host") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.md)) {
            OutlinedTextField(
                value = user,
                onValueChange = { user = it.trim() },
                label = { Text("User") },
                singleLine = true,
                modifier = Modifier.weight(2f),
            )
            // Only digits survive, and at most five of them. Typing "8a0801" yields "80801", which
            // then fails the range check and leaves Connect disabled.
            OutlinedTextField(
                value = port,
                onValueChange = { port = it.filter(Char::isDigit).take(5) },
                label = { Text("Port") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
            )
        }
        // The placeholder echoes the current host until a label is typed. The label is passed to
        // connect exactly as entered, including when it is empty.
        OutlinedTextField(
            value = label,
            onValueChange = { label = it.trim() },
            label = { Text("What should the phone call it?") },
            placeholder = { Text(host.ifBlank { "e.g. prod-01" }) },
            supportingText = { Text("You'll sign in with ssh and this name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (error != null) Text(error, color = MaterialTheme.colorScheme.error)

        // Connect is enabled only with a non-blank host, a non-blank user and a port in range.
        val connectable = host.isNotBlank() && user.isNotBlank() && portNumber != null
        PrimaryAction(
            "Connect",
            onClick = {
                // 22 is only a fallback; the button is disabled without a valid port.
                model.connect(host, portNumber ?: 22, user, label)
            },
            enabled = connectable,
        )
    }

    Spacer(Modifier.height(Dimens.xl))
    SectionLabel("Can't reach it from the phone?")
    Text(
        "Run signet ssh add on a connected machine instead; you'll confirm it here. Or add the key by hand.",
        modifier = Modifier.padding(horizontal = Dimens.gutter),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // onAddByHand sets manual to true in AddServerFlow, which swaps the whole flow for
    // ManualServerPage.
    ListAction("Add the key by hand", onClick = onAddByHand)
}

/**
 * The key the server answered with, shown as `ssh-keygen -l` prints it, together with what the user's
 * machines know about it. Without a machine confirming it, the user has to type its last four characters.
 */
@Composable
private fun HostKeyPage(model: AddServerViewModel, step: Step.HostKey) {
    // checks stays null while the user's machines are still being asked, and becomes a list once
    // their answers are in.
    val checks by model.checks.collectAsStateWithLifecycle()
    // password uses remember rather than rememberSaveable, so it is never written to saved
    // instance state and is lost on a configuration change. challenge is saveable.
    var password by remember { mutableStateOf("") }
    var challenge by rememberSaveable { mutableStateOf("") }

    // confirmed means at least one machine reports Same, and disputed means at least one reports
    // Different. Both can be true together; the typed tail is then not required, but the button
    // text still says "anyway".
    val confirmed = checks?.any { it is HostKeyCheck.Same } == true
    val disputed = checks?.any { it is HostKeyCheck.Different } == true

    // The user must type the fingerprint's last four characters. For a fingerprint ending in
    // "abCD", the input " abCD " matches after trim, but "abcd" does not, because the comparison
    // is case-sensitive.
    val tail = step.fingerprint.takeLast(4)
    val tailMatches = challenge.trim() == tail

    PageTitle("Is this ${model.label}?", "This is the key ${model.host} answered with. Check it before you send a password.")
    MonoBox(step.fingerprint, "Server key, as ssh-keygen -l prints it")
    Text(
        "On the server: ssh-keygen -lf /etc/ssh/ssh_host_ed25519_key.pub",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier.padding(horizontal = Dimens.gutter, vertical = Dimens.sm),
    )

    Column(Modifier.padding(horizontal = Dimens.gutter), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        // The spinner shows only until the machines' answers arrive, and then each answer becomes
        // one CheckLine.
        if (checks == null) Busy("Asking your machines about this server\u2026")
        checks?.forEach { check ->
            when (check) {
                is HostKeyCheck.Same -> CheckLine(
                    Icons.Default.Check,
                    MaterialTheme.colorScheme.tertiary,
                    "${check.machine} already trusts the same key for ${model.label}.",
                )
                is HostKeyCheck.Different -> CheckLine(
                    Icons.Default.Warning,
                    MaterialTheme.colorScheme.error,
                    "${check.machine} has a different key on record for ${model.label}. Don't continue unless you know the server's key changed.",
                )
                is HostKeyCheck.Unknown -> CheckLine(
                    null,
                    MaterialTheme.colorScheme.onSurfaceVariant,
                    "${check.machine} hasn't connected to ${model.label} before.",
                )
                is HostKeyCheck.Unreachable -> CheckLine(
                    null,
                    MaterialTheme.colorScheme.onSurfaceVariant,
                    "Couldn't ask ${check.machine}: ${check.reason}",
                )
            }
        }

        // The challenge field appears only after the answers are in and none of them is Same. A
        // confirming machine removes the need to type the tail.
        if (checks != null && !confirmed) {
            Text(
                "No machine could confirm this key. Compare it with the server, then type its last four characters.",
                style = MaterialTheme.typography.bodyMedium,
            )
            OutlinedTextField(
                value = challenge,
                onValueChange = { challenge = it },
                singleLine = true,
                textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Monospace),
                label = { Text("Last four characters") },
            )
        }

        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password for ${model.user}") },
            supportingText = { Text("Used to add the key") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Needs the machines' answers, a password, and either a confirming machine or the typed tail.
        val mayContinue = checks != null && password.isNotEmpty() && (confirmed || tailMatches)

        // toCharArray hands the model a new character array. The local field is then cleared, so
        // it is empty if this page is composed again.
        PrimaryAction(
            if (disputed) "Trust it anyway and sign in" else "Trust and sign in",
            onClick = {
                model.trustAndContinue(password.toCharArray())
                password = ""
            },
            enabled = mayContinue,
        )
    }
}

@Composable
private fun CheckLine(icon: ImageVector?, tint: Color, text: String) {
    // The fixed 24dp box keeps every line's text aligned whether or not an icon is drawn. The text
    // takes the tint only when there is an icon, and otherwise uses onSurfaceVariant whatever tint
    // was passed.
    Row(verticalAlignment = Alignment.Top) {
        Box(Modifier.size(24.dp)) {
            if (icon != null) Icon(icon, contentDescription = null, tint = tint)
        }
        Spacer(Modifier.width(Dimens.sm))
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = if (icon != null) tint else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Which key the server should accept, and which of the user's machines get the server in their SSH setup. */
@Composable
private fun ChooseKeyPage(
    activity: FragmentActivity,
    model: AddServerViewModel,
    keychainVm: KeychainViewModel,
    preselectedKeyId: String?,
    error: String?,
) {
    val container = (activity.application as SignetApplication).appContainer
    // Keeping keysState as a State object lets installChosenKey read the key list when it runs,
    // rather than the value captured when the button was clicked. The selected and chosen states
    // are passed the same way.
    val keysState = keychainVm.keys.collectAsStateWithLifecycle()
    val keys by keysState
    val connections by keychainVm.connections.collectAsStateWithLifecycle()
    val enroll by keychainVm.enrollState.collectAsStateWithLifecycle()

    // The initial selection is the preselected id if given, else the first key, else
    // NEW_PHONE_KEY. It is evaluated only on first composition, so if the key list is still empty
    // then, NEW_PHONE_KEY stays selected after keys load.
    val selectedState = rememberSaveable {
        mutableStateOf(preselectedKeyId ?: keys.firstOrNull()?.keyId ?: NEW_PHONE_KEY)
    }
    var selected by selectedState
    // At the start, only the first connection is chosen, or none when there are no connections.
    // This also follows the first-composition rule.
    val chosenState = rememberSaveable { mutableStateOf(connections.map { it.id }.take(1).toSet()) }
    var chosenDaemons by chosenState
    val scope = rememberCoroutineScope()

    // Confirming a YubiKey name selects the key id returned by confirmYubiKeyName, and leaves the
    // selection unchanged when it returns null. The trailing lambda starts a read with a gateway
    // created for this activity, the same call the ListAction below makes.
    YubiKeyEnrollSheet(
        enroll,
        activity,
        { name -> keychainVm.confirmYubiKeyName(name)?.let { selected = it } },
        keychainVm::cancelYubiKeyRead,
    ) { keychainVm.startYubiKeyRead { container.createYubiKeyGateway(activity) } }

    PageTitle(
        "Which key should ${model.label} accept?",
        "Nothing has changed on the server yet.",
    )

    SectionLabel("Your keys")
    Column(Modifier.selectableGroup()) {
        keys.forEach { key ->
            ChoiceRow(key.label, keyKind(key), selected == key.keyId, true) { selected = key.keyId }
        }
        ChoiceRow(
            "New key on this phone",
            "Approve sign-ins with your fingerprint",
            selected == NEW_PHONE_KEY,
            true,
        ) { selected = NEW_PHONE_KEY }
    }
    ListAction(
        "Read a key from a YubiKey",
        onClick = { keychainVm.startYubiKeyRead { container.createYubiKeyGateway(activity) } },
    )

    if (connections.isNotEmpty()) {
        SectionLabel("Sign in to ${model.label} from")
        connections.forEach { connection ->
            val chosen = connection.id in chosenDaemons
            ChoiceRow(connection.label, "Adds ${model.label} to its SSH setup", chosen, false) {
                // Tapping a connection toggles its id in the set, so each machine can be added or
                // removed independently. The set may end up empty.
                chosenDaemons = if (connection.id in chosenDaemons) {
                    chosenDaemons - connection.id
                } else {
                    chosenDaemons + connection.id
                }
            }
        }
    }

    if (error != null) {
        Text(
            error,
            modifier = Modifier.padding(Dimens.gutter),
            color = MaterialTheme.colorScheme.error,
        )
    }

    Spacer(Modifier.height(Dimens.lg))
    // The launched coroutine belongs to this page's composition scope. If the page leaves
    // composition, for example through Back, a pending new phone key is cancelled; the install
    // itself runs in the model's scope.
    PrimaryAction(
        "Add key to ${model.label}",
        onClick = {
            scope.launch { installChosenKey(model, keychainVm, selectedState, keysState, chosenState) }
        },
        modifier = Modifier.padding(horizontal = Dimens.gutter),
    )
    Spacer(Modifier.height(Dimens.xl))
}

@Composable
private fun DonePage(model: AddServerViewModel, step: Step.Done, onDone: () -> Unit) {
    // Both the title and the hint switch on step.success. A partial result points the user to the
    // key's page to retry.
    PageTitle(
        if (step.success) "${model.label} is ready" else "${model.label} is partly set up",
        if (step.success) {
            "From a machine you chose, run ssh ${model.label}. Your phone will ask you to approve."
        } else {
            "The steps that failed can be retried from the key's page."
        },
    )
    Column(
        Modifier.padding(horizontal = Dimens.gutter, vertical = Dimens.sm),
        verticalArrangement = Arrangement.spacedBy(Dimens.md),
    ) {
        // Each outcome is drawn as one row with a check or close icon and a matching content
        // description, followed by its title and detail.
        step.steps.forEach { outcome ->
            Row(verticalAlignment = Alignment.Top) {
                Icon(
                    if (outcome.ok) Icons.Default.Check else Icons.Default.Close,
                    contentDescription = if (outcome.ok) "Done" else "Failed",
                    tint = if (outcome.ok) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.width(Dimens.sm))
                Column {
                    Text(outcome.title, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        outcome.detail,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
    Spacer(Modifier.height(Dimens.lg))
    PrimaryAction("Done", onClick = onDone, modifier = Modifier.padding(horizontal = Dimens.gutter))
    Spacer(Modifier.height(Dimens.xl))
}

/**
 * Busy is shared by the connecting, working and host key pages. It shows a fixed-size spinner
 * beside the message.
 */
@Composable
private fun Busy(message: String) {
    Row(
        Modifier.padding(Dimens.gutter),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(Modifier.size(24.dp))
        Spacer(Modifier.width(Dimens.md))
        Text(message)
    }
}
