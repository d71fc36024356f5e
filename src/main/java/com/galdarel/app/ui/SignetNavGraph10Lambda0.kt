/*
 * Captures every dependency the graph needs, including three MutableState holders of unstated
 * type. When it is run as a NavGraphBuilder function, it hands all of them and the builder to
 * SignetNavGraph10.buildNavGraph.
 */
package com.galdarel.app.ui

import androidx.fragment.app.FragmentActivity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.galdarel.app.AppContainer
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.keychain.OpenPgpEnrollmentViewModel

// Builds the navigation graph with the captured dependencies.
class SignetNavGraph10Lambda0(
    val navController: NavHostController,
    val inboxRepository: InboxRepository,
    val container: AppContainer,
    val pairedDaemonsStore: PairedDaemonsStore,
    val activity: FragmentActivity,
    val keychainVm: KeychainViewModel,
    val openPgpVm: OpenPgpEnrollmentViewModel,
    val keyManager: DeviceKeyManager,
    val machineId: String,
    val onDone: () -> Unit,
    val machineState: MutableState<*>,
    val keyState: MutableState<*>,
    val refreshState: MutableState<*>
) : Function1<NavGraphBuilder, Unit> {
  /**
   * The argument order differs from the field order: machineState, keyState and refreshState come
   * before keyManager. These three share one type, so the order buildNavGraph expects must be kept
   * by hand.
   */
  override fun invoke(builder: NavGraphBuilder): Unit = SignetNavGraph10.buildNavGraph(inboxRepository,
      container, navController, pairedDaemonsStore, activity, keychainVm, openPgpVm, machineState, keyState,
      refreshState, keyManager, machineId, onDone, builder)
}
