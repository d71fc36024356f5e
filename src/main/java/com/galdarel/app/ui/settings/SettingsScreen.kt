/*
 * Builds the settings screen for approvals, YubiKey PIN remembering and phone notifications,
 * reading each setting from the application's container. SettingsScreen resolves the stores and
 * passes them into SettingsContent. SettingsContent collects their state, draws the rows, and
 * records in a saveable string which choice dialog is open. Picking an option goes through
 * setPolicy, which saves the new PIN policy and then notifies the PIN cache. The label helpers
 * turn stored enum and second values into the text shown in both the rows and the dialogs.
 */
package com.galdarel.app.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.ApprovalSettings
import com.galdarel.app.signer.PinRememberPolicy
import com.galdarel.app.signer.PinStorage
import com.galdarel.app.signer.YubiKeyPinCache
import com.galdarel.app.signer.YubiKeySettings
import com.galdarel.app.ui.components.ListAction
import com.galdarel.app.ui.components.ListRow
import com.galdarel.app.ui.components.SectionLabel
import com.galdarel.app.ui.components.SignetTopAppBar
import com.galdarel.app.ui.components.SwitchRow
import com.galdarel.app.ui.components.ValueRow
import com.galdarel.app.ui.theme.Dimens

/**
 * Settings: how Signet approves requests, how the YubiKey PIN is remembered, this phone's
 * notifications, plus the account and feedback section.
 */
@Composable
fun SettingsScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // The cast throws if the application object is not a SignetApplication, so this screen only
    // works inside that application.
    val container = (context.applicationContext as SignetApplication).appContainer
    Scaffold(topBar = { SignetTopAppBar("Settings", onNavigateBack) }) { padding ->
        SettingsContent(
            approvalSettings = container.approvalSettings,
            yubiKeySettings = container.yubiKeySettings,
            pinCache = container.yubiKeyPinCache,
            onOpenNotifications = { openNotificationSettings(context) },
            modifier = Modifier.padding(padding),
        ) {
            // Passed as SettingsContent's trailing content slot, so it is drawn after the PIN
            // explanation text and before the "This phone" section.
            AccountAndFeedback(
                account = container.inventAccount,
                feedback = container.feedbackClient,
            )
        }
    }
}

/**
 * Receives its stores and callbacks as parameters instead of reading the container. The content
 * slot defaults to drawing nothing.
 */
@Composable
fun SettingsContent(
    approvalSettings: ApprovalSettings,
    yubiKeySettings: YubiKeySettings,
    pinCache: YubiKeyPinCache,
    onOpenNotifications: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {},
) {
    // Each collected value recomposes this function when it changes. After setPolicy saves a
    // choice, the rows and dialog selection show it once pinPolicy emits the new value.
    val confirmAgentRequests by approvalSettings.confirmAgentRequests.collectAsState()
    val tapToApprove by yubiKeySettings.tapToApprove.collectAsState()
    val pinPolicy by yubiKeySettings.pinPolicy.collectAsState()
    val remembered by pinCache.remembered.collectAsState()
    // Which policy choice is open for selection, if any.
    var picking by rememberSaveable { mutableStateOf<String?>(null) }

    // Scrolls vertically because the stacked sections can be taller than the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        SectionLabel("Approving")
        ListRow(
            "Sudo, sign-ins and signatures",
            subtitle = "Always need your fingerprint. A key on a YubiKey uses the YubiKey instead.",
        )
        SwitchRow(
            "Confirm agent requests with your fingerprint",
            confirmAgentRequests,
            approvalSettings::setConfirmAgentRequests,
            "When off, an agent request needs only a tap on an unlocked phone. It can't use your keys or sudo.",
        )
        SwitchRow(
            "Scan YubiKey to approve",
            tapToApprove,
            yubiKeySettings::setTapToApprove,
            "On a request you have opened that needs the YubiKey.",
            showDivider = false,
        )

        SectionLabel("YubiKey PIN")
        ValueRow(
            label = "Remember PIN",
            value = pinPolicy.storage.label(),
            onClick = { picking = "storage" },
        )
        // The timeout and stillness rows are hidden while storage is OFF. Since only these rows
        // set picking to "timeout" or "still", those dialogs cannot be opened then.
        if (pinPolicy.storage != PinStorage.OFF) {
            ValueRow(
                label = "Forget after",
                value = pinPolicy.timeoutSeconds.timeoutLabel(),
                onClick = { picking = "timeout" },
            )
            ValueRow(
                label = "Forget when the phone is still",
                value = pinPolicy.stillSeconds.stillLabel(),
                onClick = { picking = "still" },
                supporting = if (pinCache.motionAvailable) {
                    null
                } else {
                    "No motion sensor on this phone"
                },
            )
        }
        // Disabled unless the cache reports a remembered PIN, so clearing is offered only when
        // there is something to forget.
        ListAction(
            label = "Forget the remembered PIN now",
            onClick = { pinCache.clear() },
            enabled = remembered,
        )
        Text(
            text = "A remembered PIN is encrypted on this phone and works only while it's unlocked. The YubiKey is still needed for every approval, and some requests always ask for the PIN.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = Dimens.gutter),
        )
        // The caller's content goes here, between the PIN section and the phone section.
        content()

        SectionLabel("This phone")
        ListRow(
            "Notifications",
            subtitle = "Sounds, vibration and Do Not Disturb",
            onClick = onOpenNotifications,
            showDivider = false,
        )

        Spacer(Modifier.height(Dimens.xl))
    }

    // Drawn outside the Column so the dialog overlays the screen. Unrecognised values of picking
    // draw nothing. Every onChoose saves through setPolicy and then sets picking to null, which
    // closes the dialog. The timeout options are 0, 30, 300, 900 and 3600 seconds. The stillness
    // list is filtered: with motionAvailable false, only 0 survives, so it shows the single option
    // "Off".
    when (picking) {
        "storage" -> ChoiceDialog(
            title = "Remember PIN",
            choices = listOf(
                PinStorage.OFF to "Don't remember",
                PinStorage.MEMORY to "Until Signet closes",
                PinStorage.ENCRYPTED to "Until I clear it",
            ),
            selected = pinPolicy.storage,
            onDismiss = { picking = null },
            onChoose = {
                setPolicy(yubiKeySettings, pinCache, pinPolicy.copy(storage = it))
                picking = null
            },
        )
        "timeout" -> ChoiceDialog(
            title = "Forget after",
            choices = listOf(0L, 30L, 300L, 900L, 3600L).map { it to it.timeoutLabel() },
            selected = pinPolicy.timeoutSeconds,
            onDismiss = { picking = null },
            onChoose = {
                setPolicy(yubiKeySettings, pinCache, pinPolicy.copy(timeoutSeconds = it))
                picking = null
            },
        )
        "still" -> ChoiceDialog(
            title = "Forget when the phone is still",
            choices = listOf(0L, 30L, 300L)
                .filter { it == 0L || pinCache.motionAvailable }
                .map { it to it.stillLabel() },
            selected = pinPolicy.stillSeconds,
            onDismiss = { picking = null },
            onChoose = {
                setPolicy(yubiKeySettings, pinCache, pinPolicy.copy(stillSeconds = it))
                picking = null
            },
        )
    }
}

/** Saves [policy] and tells the cache it changed. */
private fun setPolicy(
    settings: YubiKeySettings,
    cache: YubiKeyPinCache,
    policy: PinRememberPolicy,
) {
    // The store is written before the cache is told that the policy changed.
    settings.setPinPolicy(policy)
    cache.policyChanged()
}

/** A dialog that asks for a single choice among [choices], with the current one selected. */
@Composable
private fun <T> ChoiceDialog(
    title: String,
    choices: List<Pair<T, String>>,
    selected: T,
    onDismiss: () -> Unit,
    onChoose: (T) -> Unit,
) {
    // The confirm button is empty because tapping a row applies the choice at once. Cancel, back
    // and tapping outside all call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(android.R.string.cancel))
            }
        },
        title = { Text(title) },
        text = {
            Column(Modifier.selectableGroup()) {
                // The whole row is the selectable target with the radio-button role, so a tap
                // anywhere on it chooses the value. A row is marked only when its value equals
                // selected, so a stored value missing from choices leaves every row unmarked.
                choices.forEach { (value, text) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = value == selected,
                                role = Role.RadioButton,
                                onClick = { onChoose(value) },
                            )
                            .padding(vertical = Dimens.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so the row alone handles clicks and accessibility sees
                        // one control, not two.
                        RadioButton(selected = value == selected, onClick = null)
                        Spacer(Modifier.width(Dimens.sm))
                        Text(text)
                    }
                }
            }
        },
    )
}

/**
 * These strings match the options in the storage dialog, so the row and the dialog show the same
 * wording.
 */
private fun PinStorage.label(): String = when (this) {
    PinStorage.OFF -> "Don't remember"
    PinStorage.MEMORY -> "Until Signet closes"
    PinStorage.ENCRYPTED -> "Until I clear it"
}

/**
 * Values not in the table fall back to raw seconds. For example, 120 becomes "120 seconds".
 */
private fun Long.timeoutLabel(): String = when (this) {
    0L -> "No time limit"
    30L -> "30 seconds"
    300L -> "5 minutes"
    900L -> "15 minutes"
    3600L -> "1 hour"
    else -> "$this seconds"
}

/**
 * Zero means the stillness rule is off, not an instant timeout. Other values follow the timeout
 * wording, for example 300 becomes "5 minutes".
 */
private fun Long.stillLabel(): String = when (this) {
    0L -> "Off"
    30L -> "30 seconds"
    300L -> "5 minutes"
    else -> "$this seconds"
}

/** Opens Android's per-app notification settings, where sounds, vibration and Do Not Disturb are set. */
private fun openNotificationSettings(context: Context) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context passed in is not an
    // Activity. The package extra tells the system settings page which app to open.
    context.startActivity(
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}
