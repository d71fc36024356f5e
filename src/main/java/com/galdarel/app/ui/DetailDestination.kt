/*
 * Renders the request detail screen for the route's requestId. It treats the visit as coming from
 * a notification only when that id equals the shared notifRequestId state. The notification flags
 * then decide auto-approval and whether finishing closes the whole task.
 */
package com.galdarel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarel.app.data.InboxRepository
import com.galdarel.app.ui.detail.DetailScreen

internal class DetailDestination(
    private val inboxRepository: InboxRepository,
    private val activity: FragmentActivity,
    private val navController: NavHostController,
    private val notifRequestId: MutableState<String>,
    private val notifAutoApprove: MutableState<Boolean>,
    private val notifFinishTask: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A route without a requestId draws nothing.
        val requestId = backStackEntry.arguments?.getString("requestId") ?: return
        // Only an exact match counts as a notification visit, so a request opened any other way
        // gets autoApprove false and a plain pop on finish, whatever the flags hold.
        val fromNotification = requestId == notifRequestId.value
        val autoApprove = fromNotification && notifAutoApprove.value
        // When a notification visit finishes with notifFinishTask set, the activity's whole task
        // is removed instead of popping back one screen.
        DetailScreen(
            requestId = requestId,
            inboxRepository = inboxRepository,
            activity = activity,
            onBack = { navController.popBackStack() },
            autoApprove = autoApprove,
            onFinished = {
                if (fromNotification && notifFinishTask.value) activity.finishAndRemoveTask()
                else navController.popBackStack()
            },
        )
    }
}
