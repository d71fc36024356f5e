/*
 * Wraps one OpenPGP result dialog action as a no-argument function object, choosing which action
 * to run by a numeric id.
 */
package com.galdarel.app.ui.keychain

import android.content.Context

/** Runs one of the OpenPGP result dialog's actions, selected by id. */
class OpenPgpResultAction(
    private val context: Context,
    private val result: OpenPgpExportResult,
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Ids 0 to 2 select their matching action, and any other id, negative or larger, falls
        // through to action 3.
        return when (classId) {
            0 -> openPgpResultDialogAction0(context, result)
            1 -> openPgpResultDialogAction1(context, result)
            2 -> openPgpResultDialogAction2(context, result)
            else -> openPgpResultDialogAction3(context, result)
        }
    }
}
