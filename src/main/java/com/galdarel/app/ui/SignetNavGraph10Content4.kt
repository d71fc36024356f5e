package com.galdarel.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.State
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import com.galdarel.app.AppContainer
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.machines.MachineScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of the machine detail screen. It holds the looked-up machine and two states, so each
 * recomposition reads their current values.
 */
internal class SignetNavGraph10Content4(
    private val machine: DaemonConfig,
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val keychainVm: KeychainViewModel,
    private val machineId: String,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val inboxRepository: InboxRepository,
    private val container: AppContainer,
    private val activity: FragmentActivity,
    private val refreshState: State<InboxRefreshState>,
    private val keysState: State<List<*>>
) : Function2<Composer, Int, Unit> {
  override fun invoke(
    composer: Composer,
    changed: Int
  ) {
    // Skip only when no argument changed and the composer allows skipping.
    if ((changed and 3) != 2 || !(composer as ComposerImpl).skipping) {
      // Reading both states here ties recomposition of this block to changes in the refresh state
      // and the key list.
      val refresh: InboxRefreshState = refreshState.value
      val keys = keysState.value
      val impl = composer as ComposerImpl
      impl.startReplaceGroup(1634436218)
      // changedInstance compares by identity and changed by equality, so a new machineId string
      // with the same text keeps the old revoke callback.
      val revokeChanged = impl.changedInstance(keychainVm) or impl.changed(machineId)
      var onRevoke = impl.rememberedValue()
      val policy = Composer.Empty
      if (revokeChanged || onRevoke === policy) {
        val revoke: (String) -> Unit = { keyId -> keychainVm.revoke(keyId, machineId) }
        onRevoke = revoke
        impl.updateRememberedValue(onRevoke)
      }
      impl.end(false)

      impl.startReplaceGroup(1634438967)
      val controllerChanged = impl.changedInstance(navController)
      var onKeyClick = impl.rememberedValue()
      if (controllerChanged || onKeyClick === policy) {
        val openKey: (String) -> Unit = { keyId -> navController.navigate(NavRoutes.key(keyId)) }
        onKeyClick = openKey
        impl.updateRememberedValue(onKeyClick)
      }
      impl.end(false)

      impl.startReplaceGroup(1634441659)
      val refreshChanged = impl.changedInstance(scope) or impl.changedInstance(inboxRepository)
      var onRefresh = impl.rememberedValue()
      if (refreshChanged || onRefresh === policy) {
        // Each call launches its own coroutine on the captured scope, so every tap starts a
        // separate refresh.
        val refreshAll: () -> Unit = {
          scope.launch(block = SignetNavGraph10Content4Refresh(inboxRepository))
        }
        onRefresh = refreshAll
        impl.updateRememberedValue(onRefresh)
      }
      impl.end(false)

      impl.startReplaceGroup(1634444791)
      val forgetChanged = impl.changedInstance(container) or impl.changed(machineId) or
          impl.changedInstance(navController)
      var onForget = impl.rememberedValue()
      if (forgetChanged || onForget === policy) {
        // Both stores drop the machine before popBackStack leaves this screen.
        val forget: () -> Unit = {
          container.sshServers.forgetMachine(machineId)
          container.historyStore.removeConnection(machineId)
          navController.popBackStack()
        }
        onForget = forget
        impl.updateRememberedValue(onForget)
      }
      impl.end(false)

      // The trailing 512 sets bit 9, which marks the tenth argument, the null, as defaulted.
      MachineScreen(machine, refresh, keys, pairedDaemonsStore, onRevoke as (String) -> Unit,
          onKeyClick as (String) -> Unit, onRefresh as () -> Unit, onForget as () -> Unit, activity, null,
          impl, 0, 512)
    } else {
      composer.skipToGroupEnd()
    }
  }
}
