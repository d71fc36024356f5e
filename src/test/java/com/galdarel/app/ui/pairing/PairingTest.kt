/*
 * Pairs through MainActivity in three ways: a deep link, a scanned QR code image and a pasted
 * link. It checks both the app's paired machines and the devices that SignetStubServer recorded,
 * including whether pairing went direct or through the reflector. The activity is built with
 * Robolectric's ActivityController so stop can tear it down. stop also cancels scheduled work,
 * stops the server and clears the camera image property, and start gives each test a fresh server
 * and WorkManager.
 */
package com.galdarel.app.ui.pairing

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.TestMachines
import com.galdarel.app.TestMachines.until
import com.galdarel.app.TestMachines.waitForText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import signet.stub.SignetStubServer

/** Pairing from a deep link and by scanning a QR code, through MainActivity, against the stand-in daemon. */
@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<SignetApplication>()
    private val machines get() = context.appContainer.pairedDaemonsStore.daemons.value
    private lateinit var server: SignetStubServer
    /**
     * Set by launch, and null if a test never launches, in which case stop skips the activity
     * teardown.
     */
    private var app: ActivityController<MainActivity>? = null

    @Before
    fun start() {
        server = SignetStubServer.start(0, null)
        // For the registration that pairing schedules.
        TestMachines.freshWorkManager()
    }

    @After
    fun stop() {
        // Pauses, stops and destroys the activity in lifecycle order.
        app?.pause()?.stop()?.destroy()
        WorkManager.getInstance(context).cancelAllWork()
        server.stop()
        // Clears the image path set by the QR test so that later tests do not see it.
        System.clearProperty("signet.camera.image")
    }

    /** Starts the app from its launcher activity, or from a link as the system opens one. */
    private fun launch(link: String? = null): ActivityController<MainActivity> {
        val launcher = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        // A link launch sends ACTION_VIEW to the launcher's component, so MainActivity receives
        // the link.
        val intent = if (link == null) launcher else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launcher.component)
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { app = it }
    }

    private fun pairedDevices() = JSONArray(server.recorded("devices"))

    @Test
    fun aDeepLinkPairsTheMachineDirectlyAndItShowsUnderMachines() {
        // pair(false) gives a direct invite; opening it lands on the screen with Connect.
        launch(server.pair(false)["invite"])
        compose.onNodeWithText("Connect").performScrollTo().performClick()
        compose.until { machines.isNotEmpty() }
        compose.waitForText("Machines")
        compose.onNodeWithText("Machines").performClick()
        compose.waitForText("Stub machine")
        val machine = machines.single()
        // A direct pairing stores the server's URL as the base URL, and the server records the
        // pairing as direct.
        assertEquals(server.url(), machine.baseUrl)
        assertEquals(machine.deviceId, pairedDevices().getJSONObject(0).getString("device_id"))
        assertEquals("direct", pairedDevices().getJSONObject(0).getString("via"))
    }

    @Test
    fun scanningTheQrCodePairsTheMachineThroughTheReflector() {
        // Encodes the reflector invite as a 400 by 400 QR matrix.
        val matrix = QRCodeWriter().encode(server.pair(true)["invite"], BarcodeFormat.QR_CODE, 400, 400)
        val picture = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        // Set modules become black (0) and the rest white (0xffffff).
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) picture.setRGB(x, y, if (matrix[x, y]) 0 else 0xffffff)
        val file = File.createTempFile("pairing-qr", ".png").apply { deleteOnExit() }
        ImageIO.write(picture, "png", file)
        // Set before launch; tapping Connect a machine then pairs with no pasted link.
        System.setProperty("signet.camera.image", file.path)

        launch()
        compose.onNodeWithText("Machines").performClick()
        compose.onNodeWithContentDescription("Connect a machine").performClick()
        compose.until { machines.isNotEmpty() }
        val machine = machines.single()
        // A reflector pairing stores the server's URL as the reflector URL.
        assertEquals(server.url(), machine.reflectorUrl)
        assertEquals(machine.deviceId, pairedDevices().getJSONObject(0).getString("device_id"))
        assertEquals("reflector", pairedDevices().getJSONObject(0).getString("via"))
    }

    @Test
    fun aPastedLinkWithAWrongSecretOrNotSignetShowsTheErrorAndPairsNothing() {
        launch()
        compose.onNodeWithText("Machines").performClick()
        compose.onNodeWithContentDescription("Connect a machine").performClick()
        compose.onNodeWithText("Paste a pairing link manually").performScrollTo().performClick()
        // Keeps the enroll link but replaces its secret parameter, up to the next & or the end,
        // with wrong.
        val wrongSecret = server.pair(false)["enroll"]!!.replace(Regex("secret=[^&]*"), "secret=wrong")
        compose.onNodeWithText("Pairing link").performTextReplacement(wrongSecret)
        compose.onNodeWithText("Connect").performScrollTo().performClick()
        compose.waitForText("Enrollment failed", substring = true)
        compose.onNodeWithText("Pairing link").performTextReplacement("https://example.com/pair")
        compose.onNodeWithText("Connect").performScrollTo().performClick()
        compose.waitForText("Paste the full signet:// invitation from your computer.")
        // Neither attempt leaves a machine in the app or a device on the server.
        assertEquals(emptyList<Any>(), machines)
        assertEquals(0, pairedDevices().length())
    }
}
