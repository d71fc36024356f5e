/*
 * Renders the settings section for sending feedback and for an optional Invent account sign-in
 * that uses a short device code. Tapping sign-in starts a coroutine that asks the account for a
 * device code and shows it in SignInDialog. The same coroutine opens the browser and then waits on
 * finishSignIn, ending in a toast or an error dialog. The deviceCode, signInJob and signInError
 * states connect that coroutine to the dialogs, and Cancel stops the waiting by cancelling the
 * stored job. FeedbackDialog collects the text and the user's choice about including phone
 * details. The parent sends them with the account's token and calls back so the dialog can be used
 * again.
 */
package com.galdarel.app.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.galdarel.app.data.DeviceCode
import com.galdarel.app.data.Feedback
import com.galdarel.app.data.FeedbackClient
import com.galdarel.app.data.FeedbackDetails
import com.galdarel.app.data.InventAccount
import com.galdarel.app.ui.components.ListAction
import com.galdarel.app.ui.components.ListRow
import com.galdarel.app.ui.components.SectionLabel
import com.galdarel.app.ui.theme.Dimens
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sending feedback, and (optionally) signing in to an Invent account to attach to it.
 *
 * Signing in has nothing to do with approving; it only lets feedback say who sent it.
 */
@Composable
fun AccountAndFeedback(
    account: InventAccount,
    feedback: FeedbackClient,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collected as state, so any change to the session recomposes this section and swaps between
    // the sign-in row and the signed-in row.
    val session by account.session.collectAsState()
    // Saveable, so an open feedback dialog stays open when the activity is recreated. The sign-in
    // states below use plain remember because the job they track belongs to this composition's
    // scope.
    var showFeedback by rememberSaveable { mutableStateOf(false) }

    /** The device code currently on screen, with the job that runs the sign-in. */
    var deviceCode by remember { mutableStateOf<DeviceCode?>(null) }
    // Held so the dialog's Cancel can cancel the coroutine while it waits in finishSignIn.
    var signInJob by remember { mutableStateOf<Job?>(null) }
    // Any non-null value shows the "Couldn't sign in" alert further down; dismissing that alert
    // sets it back to null.
    var signInError by remember { mutableStateOf<String?>(null) }

    SectionLabel("Feedback")
    ListRow(
        title = "Send feedback",
        subtitle = "What works, what doesn't, what you'd like. It goes to the people making Signet.",
        onClick = { showFeedback = true },
    )

    // Optional account sign-in; it only lets feedback say who sent it.
    if (session == null) {
        ListRow(
            title = "Sign in to an Invent account",
            subtitle = "Optional. Your feedback then says it's from you, so we can reply. It has " +
                "nothing to do with approving.",
            onClick = {
                signInError = null
                signInJob = scope.launch {
                    // runCatching turns a failure to start into an error message, with a fallback
                    // when the exception has none. getOrNull then yields null, which skips the
                    // whole let block, so no dialog or browser opens.
                    runCatching { account.startSignIn() }
                        .onFailure { signInError = it.message ?: "Sign-in is unavailable." }
                        .getOrNull()
                        ?.let { code ->
                            deviceCode = code
                            // Open the browser now that the code is on screen.
                            openInBrowser(context, code.verificationUriComplete ?: code.verificationUri)
                            // The returned Result picks the outcome: success shows a toast with
                            // the account label, and failure routes its message to the error
                            // dialog.
                            account.finishSignIn(code)
                                .onSuccess { info ->
                                    Toast.makeText(context, "Signed in as ${info.label}", Toast.LENGTH_SHORT).show()
                                }
                                .onFailure { signInError = it.message ?: "Sign-in failed." }
                            // Runs after either outcome and closes SignInDialog. On Cancel,
                            // onCancel clears the code itself instead.
                            deviceCode = null
                        }
                }
            },
            showDivider = false,
        )
    } else {
        // This branch only runs when session is non-null, but a delegated property can't be
        // smart-cast, so the safe call is still needed.
        ListRow(title = "Invent account", subtitle = "Signed in as ${session?.label}", showDivider = false)
        // Once signing out clears the session, recomposition shows the sign-in row again.
        ListAction("Sign out", account::signOut)
    }

    // SignInDialog is shown exactly while a device code is held, from startSignIn's success until
    // the attempt ends or is cancelled.
    deviceCode?.let { code ->
        SignInDialog(
            code = code,
            onOpen = { openInBrowser(context, code.verificationUriComplete ?: code.verificationUri) },
            onCancel = {
                signInJob?.cancel()
                deviceCode = null
            },
        )
    }

    signInError?.let { message ->
        AlertDialog(
            onDismissRequest = { signInError = null },
            confirmButton = { TextButton(onClick = { signInError = null }) { Text("OK") } },
            title = { Text("Couldn't sign in") },
            text = { Text(message) },
        )
    }

    // from is null when nobody is signed in, which makes the dialog say the feedback goes
    // anonymously.
    if (showFeedback) {
        FeedbackDialog(
            from = session?.label,
            details = FeedbackDetails.ofThisPhone(appVersion(context)),
            onDismiss = { showFeedback = false },
            onSend = { message, details, done ->
                scope.launch {
                    // The token is taken at send time, so it matches whichever session is current
                    // when Send is pressed.
                    val token = account.accessToken()
                    feedback.send(Feedback(message, details), token)
                        .onSuccess {
                            // On success the dialog is closed. On failure it stays open with the
                            // text kept, so the user can try again.
                            Toast.makeText(context, "Thanks — feedback sent", Toast.LENGTH_SHORT).show()
                            showFeedback = false
                        }
                        .onFailure {
                            Toast.makeText(context, it.message ?: "Feedback was not sent.", Toast.LENGTH_LONG)
                                .show()
                        }
                    // Called after both outcomes, so the dialog's sending flag is always reset and
                    // its fields and buttons become usable again.
                    done()
                }
            },
        )
    }
}

/**
 * Collects the message and whether to attach phone details, then passes both to onSend along with
 * a done callback. Between Send and done, every control is disabled and dismissal is refused, so
 * nothing can be sent twice.
 */
@Composable
private fun FeedbackDialog(
    from: String?,
    details: FeedbackDetails,
    onDismiss: () -> Unit,
    onSend: (String, FeedbackDetails?, () -> Unit) -> Unit,
) {
    // The draft text and checkbox survive recreation. The sending flag does not, because the send
    // it tracks would not continue in a new composition.
    var message by rememberSaveable { mutableStateOf("") }
    var includeDetails by rememberSaveable { mutableStateOf(true) }
    var sending by remember { mutableStateOf(false) }

    // Tapping outside is ignored while sending, so the dialog can't vanish before done runs.
    AlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        title = { Text("Feedback") },
        text = {
            Column {
                OutlinedTextField(
                    value = message,
                    onValueChange = { message = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                    enabled = !sending,
                    placeholder = { Text("Your feedback") },
                )
                Spacer(Modifier.height(Dimens.sm))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = includeDetails,
                        onCheckedChange = { includeDetails = it },
                        enabled = !sending,
                    )
                    Column {
                        Text("Include app and phone details")
                        // Shows the exact details that would be attached, so ticking the box is an
                        // informed choice.
                        Text(
                            details.describe(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // When the box is unticked, null details are passed to onSend instead of the phone
                // description.
                Spacer(Modifier.height(Dimens.sm))
                // Say exactly what goes, so sending is a choice made with knowledge.
                Text(
                    (if (from != null) "Sent as $from. " else "Sent anonymously. ") +
                        "Nothing else from the phone goes with it: no keys, requests or machine names.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    sending = true
                    onSend(
                        message,
                        if (includeDetails) details else null,
                        { sending = false },
                    )
                },
                enabled = message.isNotBlank() && !sending,
            ) { Text(if (sending) "Sending…" else "Send") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !sending) { Text("Cancel") }
        },
    )
}

/**
 * Shows the short code and a waiting indicator while sign-in finishes in the browser.
 */
@Composable
private fun SignInDialog(code: DeviceCode, onOpen: () -> Unit, onCancel: () -> Unit) {
    // Has no outside-tap dismissal, because closing the dialog without Cancel would leave the
    // sign-in job running with nothing on screen.
    AlertDialog(
        onDismissRequest = { /* Not dismissable by tapping outside; Cancel ends the attempt. */ },
        title = { Text("Continue in your browser") },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text("Finish signing in on the page that opened. If it asks for a code, enter:")
                Spacer(Modifier.height(Dimens.sm))
                // The code the user may have to type in; monospace so it can't be misread.
                Text(
                    code.userCode,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(Dimens.md))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The spinner only shows that the app is waiting; how far the sign-in has got
                    // is not known here.
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(Dimens.sm))
                    Text(
                        "Waiting for you to sign in…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onOpen) { Text("Open browser again") }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text("Cancel") }
        },
    )
}

/** The installed version name, or "?" when it can't be read. */
private fun appVersion(context: Context): String =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
        .getOrNull()
        ?: "?"

/** Opens a URL in the user's browser; failures are ignored. */
internal fun openInBrowser(context: Context, url: String) {
    // Any exception is swallowed, for example when no app can handle the URL. The dialog still
    // shows the code and offers to open the browser again.
    runCatching {
        // The new-task flag lets startActivity work even when the context isn't an Activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
