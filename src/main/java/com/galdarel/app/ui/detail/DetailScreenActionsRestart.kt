/*
 * Holds the arguments of a composable that takes a target, a subject and two action lambdas, and
 * replays that call when Compose passes back a Composer and an int.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.Composer
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.ui.servers.recomposeAddServerFlow

/** Recomposition entry for composables taking two actions; [kind] selects the composable. */
class DetailScreenActionsRestart(
    val target: Any?,
    val subject: Any?,
    val primaryAction: () -> Unit,
    val secondaryAction: () -> Unit,
    val changed: Int,
    val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(arg: Any?, arg1: Any?): Any? {
        return when (kind) {
            // Kind 0 replays the action bar and every other kind replays the add-server flow. The
            // casts are unchecked, so target and subject must match the chosen kind or this throws
            // ClassCastException.
            0 -> recomposeActionBar(target as SigningBackendChoice, subject as ApprovalLevel, primaryAction, secondaryAction, changed, arg as Composer, arg1 as Int)
            else -> recomposeAddServerFlow(target as FragmentActivity, subject as String, primaryAction, secondaryAction, changed, arg as Composer, arg1 as Int)
        }
    }
}
