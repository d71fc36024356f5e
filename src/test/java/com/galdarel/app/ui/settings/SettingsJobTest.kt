/*
 * Toggles settings through the running app's Settings screen, then builds a second AppContainer
 * over the same application to show that each choice was stored and not only held in memory. Each
 * toggle is checked against the negation of the value read before the run, so the test holds
 * whatever the defaults are. It also checks that tapping Notifications started the system's app
 * notification settings page.
 */
package com.galdarel.app.ui.settings

import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.AppContainer
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.signer.PinStorage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings in the running app: each choice is kept by a new container; Notifications opens the system page. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<SignetApplication>()

    @Test
    fun settingsPersistAndNotificationsOpenSystemSettings() {
        val before = app.appContainer
        val confirm = before.approvalSettings.confirmAgentRequests.value
        val tap = before.yubiKeySettings.tapToApprove.value
        ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)).use {
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.onNodeWithText("Confirm agent requests with your fingerprint").performScrollTo().performClick()
            compose.onNodeWithText("Scan YubiKey to approve").performScrollTo().performClick()
            // Remember PIN opens its choices; the next click picks the one expected to store
            // PinStorage.MEMORY.
            compose.onNodeWithText("Remember PIN").performScrollTo().performClick()
            compose.onNodeWithText("Until Signet closes").performClick()
            compose.onNodeWithText("Notifications").performScrollTo().performClick()
            // Lets click handlers and recomposition finish before use closes the scenario.
            compose.waitForIdle()
        }
        // A new container reads the settings back from storage, not from the first container's
        // state.
        val after = AppContainer(app)
        assertEquals(!confirm, after.approvalSettings.confirmAgentRequests.value)
        assertEquals(!tap, after.yubiKeySettings.tapToApprove.value)
        assertEquals(PinStorage.MEMORY, after.yubiKeySettings.pinPolicy.value.storage)
        // The started intent Robolectric queued on the application must carry the system action
        // for app notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
