package com.galdarel.app.signer

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.SoftwareYubiKey
import com.yubico.yubikit.core.keys.EllipticCurveValues
import com.yubico.yubikit.core.keys.PublicKeyValues
import java.security.Signature
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The signer reaches the software YubiKey through the app's gateway and YubiKit's NFC discovery. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YubiKeyOpenPgpSignerTest {
    @After
    fun takeKeyAway() = SoftwareYubiKey.takeAway()

    @Test
    fun wrongPinReportsAttemptsLeftThenRightPinSigns() = runBlocking {
        val key = SoftwareYubiKey("123456", false)
        key.holdToPhone()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val events = mutableListOf<SignerEvent>()
        val pins = ArrayDeque(listOf("111111", "123456"))
        val prompts = mutableListOf<Int?>()
        val ui = object : SignerUi {
            override suspend fun onEvent(event: SignerEvent) {
                events += event
            }

            override suspend fun requestPin(retries: Int?): CharArray {
                prompts += retries
                return pins.removeFirst().toCharArray()
            }
        }
        val message = "approve request 42".toByteArray()

        val signature = YubiKeyOpenPgpSigner(YubiKeyDeviceGateway(activity)).sign(message, ui)

        assertEquals(listOf(null, 2), prompts)
        assertTrue(SignerEvent.NeedsPin(attemptsRemaining = 2) in events)
        assertEquals(3, key.pinTriesLeft())
        val verifier = Signature.getInstance("Ed25519")
        verifier.initVerify(PublicKeyValues.Cv25519(EllipticCurveValues.Ed25519, key.publicKey()).toPublicKey())
        verifier.update(message)
        assertTrue(verifier.verify(signature))
    }
}
