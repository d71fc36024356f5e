/*
 * Renders RequestsScreen and HistoryDetailScreen directly in a compose rule from fixed data. It
 * runs under a plain Application, so the app's own application class and its container are not
 * involved. A RuleChain registers ComponentActivity before the compose rule starts. The tests
 * cover the pending row, the history grouping and detail, the failed-connection banner, and which
 * approval level an agent request needs.
 */
package com.galdarel.app.ui.inbox

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.data.HistoryOutcome
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.InboxState
import com.galdarel.app.data.approvalLevelFor
import com.galdarel.app.ui.detail.HistoryDetailScreen
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Requests tab as RequestsScreen draws it, and a history row opening its detail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestsScreenTest {
    /**
     * Not a rule itself; the chain below wraps it so the activity is registered before this rule
     * launches its host.
     */
    private val compose = createComposeRule()

    // The compose rule hosts its content in a ComponentActivity, which the app manifest doesn't declare.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(
        TestRule { base, _ ->
            object : Statement() {
                override fun evaluate() {
                    val app = ApplicationProvider.getApplicationContext<Application>()
                    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                    base.evaluate()
                }
            }
        },
    ).around(compose)

    private val now = Instant.now()
    /**
     * Id "d1" matches the daemonId of the items and of the history entry, so all of them belong to
     * "Laptop".
     */
    private val laptop = DaemonConfig("d1", "Laptop", "http://127.0.0.1:1", "", "")
    private val pending = InboxItem(
        requestId = "r1", category = "git", title = "Sign a commit", body = "main: fix typo", intentJson = "",
        contextJson = "{}", requiredKeyRefJson = "", signPayloadJson = "", challenge = "",
        expiresAt = now.plusSeconds(300).toString(), callbackUrl = "", hmacToken = "",
        state = InboxState.Pending, createdAt = now.toString(), daemonId = "d1",
    )

    @Test
    fun pendingRequestsAndHistoryByDayOpenTheirDetail() {
        // r0 appears both as a Resolved item and as a history entry; the test expects it listed
        // once, from history.
        val decided = pending.copy(requestId = "r0", title = "Run sudo", state = InboxState.Resolved)
        // allowedMinutes 120 is shown on the detail as "2 hours".
        val entry = HistoryEntry("r0", "sudo", "Run sudo", "", "d1", HistoryOutcome.Approved, now.toString(), allowedMinutes = 120)
        val opened = mutableListOf<String>()
        // When the history row is clicked, onOpenHistory sets this id and the content switches to
        // the detail. The detail's back callback clears it.
        var historyId by mutableStateOf<String?>(null)
        compose.setContent {
            val id = historyId
            if (id == null) {
                RequestsScreen(
                    items = listOf(pending, decided), history = listOf(entry), connections = listOf(laptop),
                    refreshState = InboxRefreshState(checkedAt = now), daemonLabel = { "Laptop" },
                    approvalLevelFor = { ApprovalLevel.Fingerprint }, yubiKeyLabelFor = { null },
                    onRefresh = {}, onOpen = { opened += it }, onOpenHistory = { historyId = it },
                    onPair = {}, onOpenSettings = {}, onOpenDevices = {},
                )
            } else {
                HistoryDetailScreen(entry, "Laptop") { historyId = null }
            }
        }
        compose.onNodeWithText("Sign a commit").assertIsDisplayed()
        // The row's second text joins the body, a newline, then label, time left and approval
        // level, separated by " · ".
        compose.onNodeWithText("main: fix typo\nLaptop · 4 min left · Fingerprint").assertIsDisplayed()
        compose.onNodeWithText("Sign a commit").performClick()
        assertEquals(listOf("r1"), opened)

        // The decided request is listed once, under its day, from history.
        compose.onNodeWithText("Earlier today").assertIsDisplayed()
        compose.onNodeWithText("Run sudo").performClick()
        compose.onNodeWithText("Allowed again without asking for 2 hours").assertIsDisplayed()
        compose.onNodeWithText("Approved").assertIsDisplayed()
    }

    @Test
    fun failedMachineIsNamedWhenNothingIsPending() {
        compose.setContent {
            RequestsScreen(
                items = emptyList(), history = emptyList(), connections = listOf(laptop),
                refreshState = InboxRefreshState(checkedAt = now, failedConnections = setOf("d1")),
                daemonLabel = { "Laptop" }, approvalLevelFor = { ApprovalLevel.Tap }, yubiKeyLabelFor = { null },
                onRefresh = {}, onOpen = {}, onOpenHistory = {}, onPair = {}, onOpenSettings = {}, onOpenDevices = {},
            )
        }
        // With nothing pending and "d1" failed, the banner names that machine's label.
        compose.onNodeWithText("Couldn't check every machine").assertIsDisplayed()
        compose.onNodeWithText("Requests from Laptop may be missing. Pull down to try again.").assertIsDisplayed()
    }

    @Test
    fun agentRequestNeedsAFingerprintOnlyWhileConfirmationIsOn() {
        val agent = pending.copy(category = "AgentTool")
        // The two flags decide the level. An agent request is Tap with both false, Fingerprint
        // when only the second is true, and YubiKey when only the first is true.
        assertEquals(ApprovalLevel.Tap, approvalLevelFor(agent, false, false))
        assertEquals(ApprovalLevel.Fingerprint, approvalLevelFor(agent, false, true))
        assertEquals(ApprovalLevel.YubiKey, approvalLevelFor(agent, true, false))
    }
}
