package com.galdarel.app

import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.ui.pairing.PairingUiState
import com.galdarel.app.ui.pairing.PairingViewModel
import org.robolectric.shadows.ShadowLooper
import signet.stub.SignetStubServer

/** Test helpers: pair with a stand-in machine the way the pairing screen does, and wait on the main looper. */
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
}
