/*
 * Enrols a key read from a SoftwareYubiKey through the Keys tab's add sheet. The test checks that
 * the store then holds exactly that key, with the typed name, the YubiKey backend and the card's
 * public key in base64. The card is held to the phone only after the sheet is open, and it is
 * taken away after each test so it does not carry over into the next.
 */
package com.galdarel.app.ui.keychain

import android.util.Base64
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.SoftwareYubiKey
import com.galdarel.app.data.KeyBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Keys → add a key → read a key from a YubiKey: the sheet reads the card's key and stores it under its name. */
@RunWith(RobolectricTestRunner::class)
class YubiKeyEnrollTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Runs after every test, including failed ones.
     */
    @After
    fun takeKeyAway() = SoftwareYubiKey.takeAway()

    @Test
    fun addingTheYubiKeyKeyStoresIt() {
        val app = ApplicationProvider.getApplicationContext<SignetApplication>()
        val yubiKey = SoftwareYubiKey("123456", false)
        ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)).use {
            compose.onNodeWithText("Keys").performClick()
            compose.onNodeWithContentDescription("Add a key").performClick()
            compose.onNodeWithText("Read a key from a YubiKey").performClick()
            yubiKey.holdToPhone()
            // The naming step appears only once the card's key has been read, so waiting for it
            // covers the read itself, for up to 20 seconds.
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Name this key").fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasSetTextAction()).performTextInput("Work YubiKey")
            compose.onNodeWithText("Save").performClick()
            compose.waitForIdle()
            // single() also checks that reading the card added no other key.
            val stored = app.appContainer.keychainStore.keys.value.single()
            assertEquals("Work YubiKey", stored.label)
            assertEquals(KeyBackend.YUBIKEY, stored.backend)
            // The stored public key must be the NO_WRAP base64 of the card's raw public key.
            assertEquals(Base64.encodeToString(yubiKey.publicKey(), Base64.NO_WRAP), stored.pubkeyB64)
        }
    }
}
