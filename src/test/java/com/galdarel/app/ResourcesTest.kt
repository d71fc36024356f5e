/*
 * Checks that the packaged manifest and resources resolve under Robolectric with a plain
 * Application. It covers the package name, the app name string, the launcher activity, and the
 * expanded request-notification layout with its Approve and Deny labels, title and text views,
 * plus the inbox drawable. Every lookup goes through the Context by R id, so a renamed or missing
 * resource fails here.
 */
package com.galdarel.app

import android.app.Application
import android.view.LayoutInflater
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's manifest and aapt-linked resources load through the real Context, with R.java's ids. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun manifestAndResourcesResolve() {
        assertEquals("com.galdarel.app", context.packageName)
        assertEquals("Signet", context.getString(R.string.app_name))
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        assertEquals("com.galdarel.app.MainActivity", launch?.component?.className)

        // A null parent is enough here: the views are only looked up by id and the layout is never
        // attached to a window.
        val view = LayoutInflater.from(context).inflate(R.layout.notification_request_expanded, null)
        assertEquals("Approve", view.findViewById<TextView>(R.id.approve)!!.text.toString())
        assertEquals("Deny", view.findViewById<TextView>(R.id.deny)!!.text.toString())
        assertNotNull(view.findViewById<TextView>(R.id.title))
        assertNotNull(view.findViewById<TextView>(R.id.text))
        assertNotNull(context.getDrawable(R.drawable.ic_inbox))
    }
}
