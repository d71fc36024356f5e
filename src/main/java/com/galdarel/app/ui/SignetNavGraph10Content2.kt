package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.machines.MachinesScreen

internal class SignetNavGraph10Content2(
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val inboxRepository: InboxRepository,
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    changed: Int
  ) {
    // Both flows are collected with the lifecycle, so this content recomposes whenever the paired
    // daemons or the refresh state emit.
    val daemons: List<DaemonConfig> = pairedDaemonsStore.daemons.collectAsStateWithLifecycle(composer).value
    val refreshState: InboxRefreshState = inboxRepository.refreshState.collectAsStateWithLifecycle(composer).value
    val impl = composer as ComposerImpl
    impl.startReplaceGroup(-1471796196)
    val controllerChanged = impl.changedInstance(navController)
    var onMachineClick = impl.rememberedValue()
    val policy = Composer.Empty
    // Composer.Empty means nothing is stored yet. Otherwise the lambda is rebuilt only when
    // navController is a different instance, so MachinesScreen keeps getting the same callback.
    if (controllerChanged || onMachineClick === policy) {
      onMachineClick = { machineId: String ->
        navController.navigate(NavRoutes.machine(machineId))
      }

      impl.updateRememberedValue(onMachineClick)
    }

    impl.end(false)
    impl.startReplaceGroup(-1471793320)
    val controllerChanged1 = impl.changedInstance(navController)
    var onPair = impl.rememberedValue()
    if (controllerChanged1 || onPair === policy) {
      onPair = {
        navController.navigate("pairing")
      }

      impl.updateRememberedValue(onPair)
    }

    impl.end(false)
    // The trailing 16 sets bit 4, which marks the fifth argument, the null, as defaulted.
    MachinesScreen(daemons, refreshState, onMachineClick as (String) -> Unit, onPair as () -> Unit, null, impl, 0, 16)
  }
}
