/*
 * Renders the pairing screen as a navigation destination. It passes through the paired-daemon
 * store, the device key manager and a pairing URI captured before navigation.
 */
package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.pairing.PairingScreen

/**
 * pendingPairingUri is fixed when this object is built. onPairingUriConsumed is handed to
 * PairingScreen as onConsumed, so the caller learns when the URI has been used.
 */
internal class PairingDestination(
    private val pairedDaemonsStore: PairedDaemonsStore,
    private val deviceKeyManager: DeviceKeyManager,
    private val pendingPairingUri: String,
    private val onPairingUriConsumed: () -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Back pops one entry; neither scope nor backStackEntry is read.
        PairingScreen(
            pairedDaemonsStore = pairedDaemonsStore,
            deviceKeyManager = deviceKeyManager,
            initialUri = pendingPairingUri,
            onConsumed = onPairingUriConsumed,
            onBack = { navController.popBackStack() },
        )
    }
}
