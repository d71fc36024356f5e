package com.galdarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.data.InboxRepository
import com.galdarel.app.ui.detail.DetailScreen

/**
 * The request-card detail route body. Renders nothing when the
 * route has no `requestId` argument.
 */
@Composable
internal fun DetailRoute(
    inboxRepository: InboxRepository,
    activity: FragmentActivity,
    navController: NavHostController,
    notifRequestId: MutableState<String?>,
    notifAutoApprove: MutableState<Boolean>,
    notifFinishTask: MutableState<Boolean>,
    backStackEntry: NavBackStackEntry,
) {
    val requestId = backStackEntry.arguments?.getString("requestId") ?: return
    // The notification affordances apply only to the request
    // the notification was opened for.
    val isFromNotif = requestId == notifRequestId.value
    // Auto-approve needs a notification open for this exact request and the flag set. Any
    // other arrival gets false.
    val autoApprove = isFromNotif && notifAutoApprove.value
    // Back always just pops, even after a notification open. Only onFinish can close the task.
    val popBack: () -> Unit = { navController.popBackStack(); Unit }
    DetailScreen(
        requestId = requestId,
        inboxRepository = inboxRepository,
        activity = activity,
        onBack = popBack,
        autoApprove = autoApprove,
        // Decided → a notification open that asks for it leaves
        // the app; otherwise return to the previous page.
        onFinish = {
            if (isFromNotif && notifFinishTask.value) {
                // Finishes the activity and removes its task instead of revealing whichever
                // page lay beneath.
                activity.finishAndRemoveTask()
            } else {
                navController.popBackStack()
            }
            Unit
        },
    )
}
