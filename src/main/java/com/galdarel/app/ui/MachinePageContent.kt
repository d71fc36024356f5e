/*
 * Passes the machine, refresh state and keys through to MachineScreen and builds its callbacks in
 * place. Revoking is tied to this machineId. A refresh is launched in the caller's scope.
 * Forgetting drops the machine from the container's stores and leaves the page.
 */
package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import com.galdarel.app.AppContainer
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.machines.MachineScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of the machine detail screen: the looked-up machine with the current refresh state and
 * keys, its actions wired to the keychain, navigation, the inbox and the container's stores.
 */
@Composable
internal fun MachinePageContent(
    machine: DaemonConfig,
    pairedDaemonsStore: PairedDaemonsStore,
    keychainVm: KeychainViewModel,
    machineId: String,
    navController: NavHostController,
    scope: CoroutineScope,
    inboxRepository: InboxRepository,
    container: AppContainer,
    activity: FragmentActivity,
    refresh: InboxRefreshState,
    keys: List<KeychainKey>,
) {
    // The arguments are positional. The revoke and open-key callbacks both take a key id, so
    // swapping them would still compile. These lambdas are created anew on each recomposition.
    MachineScreen(
        machine,
        refresh,
        keys,
        pairedDaemonsStore,
        { keyId -> keychainVm.revoke(keyId, machineId) },
        { keyId -> navController.navigate(NavRoutes.key(keyId)) },
        { scope.launch(block = InboxRefreshBlock(inboxRepository)) },
        {
            // Both stores are cleared before popBackStack, so the page closes only after the
            // machine is forgotten in each.
            container.sshServers.forgetMachine(machineId)
            container.historyStore.removeConnection(machineId)
            navController.popBackStack()
        },
        activity,
        client = container.commandClient,
    )
}
