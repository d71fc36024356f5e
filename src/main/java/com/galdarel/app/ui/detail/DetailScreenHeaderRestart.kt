/*
 * Keeps a label, a backend choice, a detail string and the changed flags, and when Compose calls
 * back with a Composer and an int it replays recomposeRequestHeader for kind 0 or
 * recomposeRequestSummary otherwise.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.Composer

class DetailScreenHeaderRestart(
    val label: String,
    val choice: SigningBackendChoice,
    val detail: String,
    val changed: Int,
    val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(arg: Any?, arg1: Any?): Any? {
        return when (kind) {
            0 -> recomposeRequestHeader(label, choice, detail, changed, arg as Composer, arg1 as Int)
            else -> recomposeRequestSummary(label, choice, detail, changed, arg as Composer, arg1 as Int)
        }
    }
}
