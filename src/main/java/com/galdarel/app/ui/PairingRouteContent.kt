/*
 * Hosts the pairing screen as a navigation route. It passes through the pending pairing URI and
 * its consumed callback, and pops the back stack when the screen navigates back.
 */
package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.pairing.PairingScreen

@Composable
internal fun PairingRoute(
    pairedDaemonsStore: PairedDaemonsStore,
    deviceKeyManager: DeviceKeyManager,
    pendingPairingUri: String?,
    onPairingUriConsumed: () -> Unit,
    navController: NavHostController,
) {
    // The trailing Unit discards the Boolean that popBackStack returns, so the lambda fits () ->
    // Unit.
    val popBack: () -> Unit = { navController.popBackStack(); Unit }
    // The URI may be null, and the caller decides how it is cleared through the consumed callback.
    PairingScreen(
        pairedDaemonsStore = pairedDaemonsStore,
        deviceKeyManager = deviceKeyManager,
        prefillUri = pendingPairingUri,
        onPrefillConsumed = onPairingUriConsumed,
        onNavigateBack = popBack,
    )
}
