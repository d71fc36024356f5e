package com.galdarel.app.ui.settings

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.data.FeedbackClient
import com.galdarel.app.data.InventAccount
import com.galdarel.app.data.InventAccountStore
import com.galdarel.app.data.InventAuthClient
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import signet.stub.SignetStubServer

/** Sign-in (device flow), sign-out and feedback from the settings section, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class AccountAndFeedbackTest {
    // A standard test dispatcher resumes the screen's coroutines on the main thread, as the app's does, after their
    // network calls.
    private val compose = createComposeRule(StandardTestDispatcher())

    // The test activity the compose rule starts is not in the app's manifest, so it is registered first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager)
            .addActivityIfNotPresent(ComponentName(ApplicationProvider.getApplicationContext(), ComponentActivity::class.java))
        // The registration runs when the chain is applied, outside the compose rule, so it
        // precedes the activity that compose launches; base is returned unchanged.
        base
    }.around(compose)

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Assigned in start before every test, so each test talks to its own server.
     */
    private lateinit var server: SignetStubServer

    @Before
    fun start() {
        server = SignetStubServer.start(0, null)
    }

    @After
    fun stop() = server.stop()

    /**
     * The same clock, in seconds, goes to both the auth client and the account, so both judge time
     * the same way.
     */
    private fun account(now: () -> Long = { System.currentTimeMillis() / 1000 }) =
        InventAccount(InventAccountStore(context), InventAuthClient(issuer = server.issuer(), now = now), now)

    private fun show(account: InventAccount) = compose.setContent {
        Column { AccountAndFeedback(account, FeedbackClient(endpoint = server.feedbackEndpoint())) }
    }

    /**
     * Uses onAllNodesWithText so that zero matches reads as false on each poll instead of failing;
     * gives up after 10 seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun signInShowsTheCodeOpensTheLinkAndShowsTheAccountThenSignsOut() {
        show(account())
        compose.onNodeWithText("Sign in to an Invent account").performClick()
        waitForText("Continue in your browser")
        // The user code returned here is the one the screen must already be showing.
        val userCode = server.decideSignIn(null, true, "ada@example.com", "Ada")
        compose.onNodeWithText(userCode).assertExists()
        // nextStartedActivity is the intent Robolectric recorded; it must open the issuer's device
        // page with the user code as a query parameter.
        assertEquals(
            "${server.issuer()}/device?user_code=$userCode",
            shadowOf(context).nextStartedActivity.dataString,
        )
        waitForText("Signed in as ada@example.com")
        // A fresh store reads what was persisted, so this checks storage and not only the screen's
        // state.
        assertEquals("ada@example.com", InventAccountStore(context).load()?.email)

        compose.onNodeWithText("Sign out").performClick()
        waitForText("Sign in to an Invent account")
        assertNull(InventAccountStore(context).load())
    }

    @Test
    fun aDeclinedCodeShowsItsMessage() {
        show(account())
        compose.onNodeWithText("Sign in to an Invent account").performClick()
        waitForText("Continue in your browser")
        // false declines the pending code; the screen must then show both the heading and the
        // reason.
        server.decideSignIn(null, false, null, null)
        waitForText("Sign-in was declined.")
        compose.onNodeWithText("Couldn't sign in").assertExists()
    }

    @Test
    fun anExpiredCodeShowsItsMessage() {
        // Each reading of the clock is ten minutes on, so the code's ten-minute lifetime has run out at once.
        var clock = 0L
        show(account(now = { clock += 600; clock }))
        compose.onNodeWithText("Sign in to an Invent account").performClick()
        // No decideSignIn call is made here: the message must come from the clock alone.
        waitForText("The sign-in code expired. Try again.")
    }

    @Test
    fun feedbackReachesTheServerWithTheSignedInToken() {
        val account = account()
        // Signing in outside the UI lets the test hold the exact token that the feedback request
        // must carry.
        val token = runBlocking {
            val code = account.startSignIn()
            server.decideSignIn(code.userCode, true, "ada@example.com", "Ada")
            account.finishSignIn(code).getOrThrow().accessToken
        }
        show(account)
        compose.onNodeWithText("Send feedback").performClick()
        // Blank text is not sent.
        compose.onNodeWithText("Send").assertIsNotEnabled()
        compose.onNodeWithText("Your feedback").performTextInput("Approving from the lock screen works")
        compose.onNodeWithText("Send").performClick()
        // recorded returns JSON array text; the wait ends once exactly one feedback request has
        // arrived.
        compose.waitUntil(10_000) { JSONArray(server.recorded("feedback")).length() == 1 }
        val received = JSONArray(server.recorded("feedback")).getJSONObject(0)
        assertEquals("Bearer $token", received.getString("authorization"))
        assertEquals("Approving from the lock screen works", received.getJSONObject("body").getString("description"))
        // The toast is awaited rather than asserted at once, since the send is not finished at the
        // moment of the click.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Thanks — feedback sent" }
    }
}
