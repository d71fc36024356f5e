package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.pairing.PairingScreen

/**
 * The pairing route body. Any pending pairing URI is passed to PairingScreen as a prefill, and
 * onPairingUriConsumed is how the screen reports that it used it.
 */
internal class PairingRouteContent(
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val deviceKeyManager: DeviceKeyManager,
    private val pendingPairingUri: String?,
    private val onPairingUriConsumed: () -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val popBack: () -> Unit = { navController.popBackStack(); Unit }
        PairingScreen(
            pairedDaemonsStore = pairedDaemonsStore,
            deviceKeyManager = deviceKeyManager,
            prefillUri = pendingPairingUri,
            onPrefillConsumed = onPairingUriConsumed,
            onBack = popBack,
        )
    }
}
