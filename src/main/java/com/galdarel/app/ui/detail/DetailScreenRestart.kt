/*
 * Captures five untyped arguments plus the changed and defaults flags for one of five screen
 * composables. When Compose calls back with a Composer and an int, it casts the arguments to that
 * screen's parameter types and re-runs it. Each field's meaning depends on kind. For example,
 * subject is an InboxItem for request details but a FragmentActivity for the keychain screen.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.data.ApprovalSettings
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.signer.YubiKeyPinCache
import com.galdarel.app.signer.YubiKeySettings
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.keychain.recomposeKeychainScreen
import com.galdarel.app.ui.machines.recomposeMachinesScreen
import com.galdarel.app.ui.pairing.recomposePairingScreen
import com.galdarel.app.ui.settings.recomposeSettingsScreen

/** Recomposition entry for screen composables; [kind] selects the screen. */
@Suppress("UNCHECKED_CAST")
class DetailScreenRestart(
    val subject: Any?,
    val dependency: Any?,
    val handler: Any?,
    val callback: Any?,
    val decoration: Any?,
    val changed: Int,
    val defaults: Int,
    val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(arg: Any?, arg1: Any?): Any? {
        // Kinds 0 to 3 select request details, keychain, machines and pairing, and every other
        // value falls through to the settings screen.
        return when (kind) {
            // The constructor accepts Any?, so no cast happens until this call. A field holding
            // the wrong type for its kind throws ClassCastException at recomposition, not at
            // construction.
            0 -> recomposeRequestDetails(subject as InboxItem, dependency as SigningBackendChoice, handler as String, callback as String, decoration as String, changed, defaults, arg as Composer, arg1 as Int)
            1 -> recomposeKeychainScreen(subject as FragmentActivity, dependency as KeychainViewModel, handler as (Any?) -> Unit, callback as () -> Unit, decoration as Modifier, changed, defaults, arg as Composer, arg1 as Int)
            // The List cast checks only that subject is a list; the types of its elements are not
            // checked here.
            2 -> recomposeMachinesScreen(subject as List<*>, dependency as InboxRefreshState, handler as (Any?) -> Unit, callback as () -> Unit, decoration as Modifier, changed, defaults, arg as Composer, arg1 as Int)
            // For pairing, decoration is a second () -> Unit callback rather than a Modifier, and
            // handler is a String.
            3 -> recomposePairingScreen(subject as PairedDaemonsStore, dependency as DeviceKeyManager, handler as String, callback as () -> Unit, decoration as () -> Unit, changed, defaults, arg as Composer, arg1 as Int)
            else -> recomposeSettingsScreen(subject as ApprovalSettings, dependency as YubiKeySettings, handler as YubiKeyPinCache, callback as () -> Unit, decoration as Modifier, changed, defaults, arg as Composer, arg1 as Int)
        }
    }
}
