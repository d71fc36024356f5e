package com.galdarel.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts from the manifest's launcher activity and shows the Requests tab with its tab bar. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherActivityShowsRequestsAndTabBar() {
        val context = ApplicationProvider.getApplicationContext<SignetApplication>()
        val launch = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        ActivityScenario.launch<MainActivity>(launch).use {
            // The tab's title and its item in the tab bar.
            compose.onAllNodesWithText("Requests").assertCountEquals(2)
            compose.onNodeWithText("Machines").assertExists()
            compose.onNodeWithText("Keys").assertExists()
        }
    }
}
