package com.galdarel.app

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Test set-up: Compose's AndroidUiDispatcher.Main lives once per JVM (it runs the global snapshot's apply
 * notifications), while Robolectric empties the main looper between tests. A dispatch posted as one test
 * ended is lost with the looper's queue; the dispatcher, still marked as scheduled, then never runs its
 * tasks again and a later Compose test waits for idle in vain. Before each test this runs the tasks that
 * were left waiting, which clears the marks, so the dispatcher posts again when next asked.
 * Registered in META-INF/services.
 */
class ComposeDispatcherReset : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val type = AndroidUiDispatcher::class.java
        val main = type.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        if (!main.isInitialized()) return
        val dispatcher = (main.value as CoroutineContext)[ContinuationInterceptor] as AndroidUiDispatcher
        type.getDeclaredField("scheduledFrameDispatch").apply { isAccessible = true }.setBoolean(dispatcher, false)
        type.getDeclaredMethod("performTrampolineDispatch").apply { isAccessible = true }.invoke(dispatcher)
    }
}
