package com.galdarel.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.work.impl.WorkManagerImpl
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.ui.pairing.PairingUiState
import com.galdarel.app.ui.pairing.PairingViewModel
import org.robolectric.shadows.ShadowLooper
import signet.stub.SignetStubServer

/** Test helpers: pair with a stand-in machine the way the pairing screen does, and wait on the main looper or on Compose. */
object TestMachines {
    fun pair(container: AppContainer, server: SignetStubServer, viaReflector: Boolean): DaemonConfig {
        val vm = PairingViewModel(
            container.pairedDaemonsStore, container.deviceKeyManager, container.deviceStore, container.approvalKeyManager,
        )
        vm.enrollFromLink(server.pair(viaReflector).getValue("invite"), "test phone")
        await { vm.uiState.value is PairingUiState.Success || vm.uiState.value is PairingUiState.Error }
        check(vm.uiState.value is PairingUiState.Success) { vm.uiState.value.toString() }
        return container.pairedDaemonsStore.daemons.value.last()
    }

    fun await(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Lets the main looper and Compose run until [done], for at most 20 s. */
    fun ComposeTestRule.until(what: String = "the condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            waitForIdle()
            Thread.sleep(20)
        }
    }

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
        until(text) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * WorkManager keeps one instance per process, made with the first test's application; after this the
     * running test's application starts its own.
     */
    fun freshWorkManager() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }
}
