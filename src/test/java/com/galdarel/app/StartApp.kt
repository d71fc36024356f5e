package com.galdarel.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import signet.stub.SignetStubServer

/**
 * The start command (README), not a test: runs the app in Robolectric from the manifest's launcher
 * activity with the stand-in server running and the stand-in core loaded, optionally opens a
 * `signet://` link (`-Dsignet.link=...`, or `-Dsignet.link=pair` for a fresh link from the stand-in
 * daemon), and saves a screenshot to `-Dsignet.screenshot` (default target/screenshots/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = SignetStubServer.start(0, null)
        System.setProperty("signet.sso.issuer", server.issuer())
        System.setProperty("signet.feedback.endpoint", server.feedbackEndpoint())
        val context = ApplicationProvider.getApplicationContext<SignetApplication>()
        val launch = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        val link = System.getProperty("signet.link")?.let { if (it == "pair") server.pair(false)["invite"] else it }
        val intent = if (link == null) launch else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launch.component)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Let the first refresh and any pairing finish before the picture is taken.
        repeat(50) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("signet.screenshot") ?: "target/screenshots/start.png")
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("StartApp: stand-in server at ${server.url()}; screenshot saved to ${file.absolutePath}")
        server.stop()
    }
}
