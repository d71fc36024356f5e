/*
 * Wraps one changed flag word and two captured values. On invoke with a Composer and an Int, it
 * forwards them to one of five recomposition entry points picked by classId: the nav graph
 * content, an intent section, the keychain screen, the add-server host-key page and the account
 * and feedback settings. It carries no defaults word, so each target receives only the two values,
 * changed, the composer and the incoming flags. All fields are val, so repeated invocations always
 * target the same function with the same captured references.
 */
package com.galdarel.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import com.galdarel.app.data.FeedbackClient
import com.galdarel.app.data.InventAccount
import com.galdarel.app.ui.intent.IntentCardsKt
import com.galdarel.app.ui.keychain.KeychainScreenKt
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.servers.AddServerPagesKt
import com.galdarel.app.ui.servers.AddServerViewModel
import com.galdarel.app.ui.settings.AccountAndFeedbackKt

// Shared lambda class: classId selects which captured recomposition call runs.
class SignetNavGraphKtExternalSyntheticLambda15(
    val changed: Int,
    val classId: Int,
    val first: Any?,
    val second: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * p1 must be the Composer and p2 a non-null Int; a null or non-Int p2 makes the cast throw
     * before any target is called.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val controller = first as NavHostController?
                val function = second as Function2<*, *, *>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return SignetNavGraphKt.recomposeNavContent(controller, function, changed, composer, flags)
            }
            1 -> {
                val text = first as String?
                val function = second as Function2<*, *, *>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return IntentCardsKt.recomposeIntentSection(text, function, changed, composer, flags)
            }
            2 -> {
                val model = first as KeychainViewModel?
                val state = second as SnackbarHostState?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return KeychainScreenKt.recomposeKeychainScreen(model, state, changed, composer, flags)
            }
            3 -> {
                // The second captured value must be the HostKey step itself; any other Step
                // subtype stored here fails this cast.
                val model = first as AddServerViewModel?
                val key = second as AddServerViewModel.Step.HostKey?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return AddServerPagesKt.recomposeHostKeyPage(model, key, changed, composer, flags)
            }
            else -> {
                // Reached for every classId above 3, so ids 4 and beyond all run the account and
                // feedback call.
                val account = first as InventAccount?
                val client = second as FeedbackClient?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return AccountAndFeedbackKt.recomposeAccountAndFeedback(account, client, changed, composer, flags)
            }
        }
    }
}
