/*
 * Runs one flow in the full app. It pairs with SignetStubServer directly rather than through the
 * relay, adds a request and launches MainActivity from the launcher intent until the title shows.
 * The request is then denied through InboxRepository.submitDecision, and the "Earlier today"
 * history heading must appear. Opening the entry must show a detail naming the machine's label.
 * Long waitUntil timeouts cover the refreshes that run asynchronously.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.TestMachines
import com.galdarel.app.data.DecisionKind
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signet.stub.SignetStubServer

/** The Requests tab in the running app: a request from the stand-in daemon, then its history entry and detail. */
@RunWith(RobolectricTestRunner::class)
class RequestsJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = SignetStubServer.start(0, null)
    private val app = ApplicationProvider.getApplicationContext<SignetApplication>()

    @After
    fun stop() = server.stop()

    @Test
    fun requestShowsThenMovesToHistoryAndItsDetailOpens() {
        val machine = TestMachines.pair(app.appContainer, server, viaReflector = false)
        val id = server.addRequest("""{"category":"git","title":"Sign release tag","body":"v1.2.0"}""")
        ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)).use {
            // Polls up to 20 s for the request's title to be drawn.
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Sign release tag").fetchSemanticsNodes().isNotEmpty() }

            runBlocking { app.appContainer.inboxRepository.submitDecision(id, DecisionKind.Denied, null, "") }
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Earlier today").fetchSemanticsNodes().isNotEmpty() }
            // onFirst takes the first node carrying the title, in case it matches more than once.
            compose.onAllNodesWithText("Sign release tag").onFirst().performClick()
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasText("From ${machine.label}", substring = true)).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
