package com.galdarel.app.ui

import androidx.navigation.NavHostController

/**
 * One-shot "open the Inbox tab on launch" routine, gated on [pendingOpenInbox].
 * `popUpTo(route) { inclusive = false }` together with `launchSingleTop`
 * keeps repeated calls from stacking duplicate `requests` entries and
 * returns the user to the Inbox list from a deeper screen.
 */
internal suspend fun openInboxOnLaunch(
    pendingOpenInbox: Boolean,
    navController: NavHostController,
    onOpenInboxConsumed: () -> Unit,
) {
    // When false, nothing runs and the consume callback is not invoked.
    if (!pendingOpenInbox) return
    navController.navigate("requests") {
        popUpTo("requests") { inclusive = false }
        launchSingleTop = true
    }
    // Cleared only after the navigate call, so the flag stays set if navigation throws.
    onOpenInboxConsumed()
}
