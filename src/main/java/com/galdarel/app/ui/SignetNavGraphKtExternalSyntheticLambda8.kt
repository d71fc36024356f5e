/*
 * Captures three values and a changed word. When invoked with a Composer and an Int flag word, it
 * routes them to one of twelve recomposition entry points chosen by classId. These cover the
 * requests tab, an action row, the request detail, keychain actions, OpenPGP export and
 * enrollment, a keychain key, two daemon configuration views, two add-server pages and a
 * device-code screen. The three slots are untyped, so each classId fixes its own meaning for
 * first, second and third, and that branch's casts must match what the creator stored. The target
 * receives the three values in slot order, followed by changed, the composer and the incoming
 * flags.
 */
package com.galdarel.app.ui

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import com.galdarel.app.AppContainer
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.DeviceCode
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRepository
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.ui.components.SignetUiKt
import com.galdarel.app.ui.detail.DetailScreenKt
import com.galdarel.app.ui.detail.SigningBackendChoice
import com.galdarel.app.ui.keychain.KeychainScreenKt
import com.galdarel.app.ui.keychain.OpenPgpEnrollmentViewModel
import com.galdarel.app.ui.keychain.OpenPgpExportResult
import com.galdarel.app.ui.machines.MachinesScreenKt
import com.galdarel.app.ui.servers.AddServerPagesKt
import com.galdarel.app.ui.servers.AddServerViewModel
import com.galdarel.app.ui.settings.AccountAndFeedbackKt

// Shared lambda class: classId selects which captured recomposition call runs.
class SignetNavGraphKtExternalSyntheticLambda8(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val changed: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * p2 must be a non-null Int in every branch, while the casts on first, second and third accept
     * null, so null captures pass through to the target.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                // Class 0 expects the inbox repository first and the nav controller third; storing
                // them in another order throws here.
                val repository = first as InboxRepository?
                val container = second as AppContainer?
                val controller = third as NavHostController?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return SignetNavGraphKt.recomposeRequestsTab(repository, container, controller,
                        changed, composer, flags)
            }
            1 -> {
                // The action row keeps its click callback in the middle slot, between its two
                // strings.
                val text = first as String?
                val function = second as Function0<*>?
                val otherText = third as String?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return SignetUiKt.recomposeActionRow(text, function, otherText, changed, composer, flags)
            }
            2 -> {
                val item = first as InboxItem?
                val choice = second as SigningBackendChoice?
                val text = third as String?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return DetailScreenKt.recomposeDetail(item, choice, text, changed, composer,
                        flags)
            }
            3 -> {
                // All three slots hold Function0 callbacks, so a wrong order at creation still
                // passes the casts and wires the wrong action to each button.
                val function = first as Function0<*>?
                val function1 = second as Function0<*>?
                val function2 = third as Function0<*>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return KeychainScreenKt.recomposeKeychainActions(function, function1, function2, changed,
                        composer, flags)
            }
            4 -> {
                // Ids 4 and 6 share the shape Context, value, Function0, but they differ in the
                // middle type, so their captures cannot be interchanged.
                val context = first as Context?
                val result = second as OpenPgpExportResult?
                val function = third as Function0<*>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return KeychainScreenKt.recomposeOpenPgpExport(context, result, function, changed,
                        composer, flags)
            }
            5 -> {
                // Enrollment receives both an OpenPgpEnrollmentViewModel.State value and the
                // OpenPgpEnrollmentViewModel itself, in that order.
                val context = first as Context?
                val state = second as OpenPgpEnrollmentViewModel.State?
                val model = third as OpenPgpEnrollmentViewModel?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return KeychainScreenKt.recomposeOpenPgpEnrollment(context, state, model, changed, composer,
                        flags)
            }
            6 -> {
                val context = first as Context?
                val key = second as KeychainKey?
                val function = third as Function0<*>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return KeychainScreenKt.recomposeKeychainKey(context, key, function, changed,
                        composer, flags)
            }
            7 -> {
                // Ids 7 and 8 both take a DaemonConfig and a Function0; the third slot is a
                // three-argument function for 7 and a two-argument one for 8.
                val config = first as DaemonConfig?
                val function = second as Function0<*>?
                val function1 = third as Function3<*, *, *, *>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return MachinesScreenKt.recomposeDaemonConfig(config, function, function1, changed,
                        composer, flags)
            }
            8 -> {
                val config = first as DaemonConfig?
                val function = second as Function0<*>?
                val function1 = third as Function2<*, *, *>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return MachinesScreenKt.recomposeDaemonConfigEditor(config, function, function1, changed,
                        composer, flags)
            }
            9 -> {
                // The middle slot must be the Done step rather than another Step subtype, or the
                // cast throws.
                val model = first as AddServerViewModel?
                val done = second as AddServerViewModel.Step.Done?
                val function = third as Function0<*>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return AddServerPagesKt.recomposeDonePage(model, done, function, changed, composer,
                        flags)
            }
            10 -> {
                // Unlike id 9, the middle slot here is a String rather than a step.
                val model = first as AddServerViewModel?
                val text = second as String?
                val function = third as Function0<*>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return AddServerPagesKt.recomposeServerPage(model, text, function, changed, composer,
                        flags)
            }
            else -> {
                // Every id above 10 reaches the device-code call.
                val code = first as DeviceCode?
                val function = second as Function0<*>?
                val function1 = third as Function0<*>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return AccountAndFeedbackKt.recomposeDeviceCode(code, function, function1, changed,
                        composer, flags)
            }
        }
    }
}
