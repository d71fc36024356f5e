/*
 * Packs four composable bodies that take a Composer and an Int into one Function2 class, chosen by
 * classId: a signing row, then the keychain, machines and pairing screens. The five typed slots
 * are cast back per id, and sixth, seventh and the invoke arguments are forwarded unchanged as the
 * trailing arguments.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.data.DeviceKeyManager
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.InboxRefreshState
import com.galdarel.app.data.PairedDaemonsStore
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.keychain.keychainScreenContent
import com.galdarel.app.ui.machines.machinesScreenContent
import com.galdarel.app.ui.pairing.pairingScreenContent

// Kotlin types: (Any?, Any?) -> Any?
class DetailScreenComposeLambda
    (private val first: Any?,
     private val second: Any?,
     private val third: Any?,
     private val fourth: Any?,
     private val fifth: Any?,
     private val sixth: Int,
     private val seventh: Int,
     private val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val flag = p2 as Int
        // Any classId other than 0, 1 or 2 falls through to the pairing screen, so a wrong id
        // shows up as a ClassCastException on first rather than as an unmatched branch.
        return when (classId) {
            0 -> signingRow(
                first as InboxItem,
                second as SigningBackendChoice,
                third as String,
                fourth as String,
                fifth as String,
                sixth,
                seventh,
                composer,
                flag
            )
            // The FragmentActivity in first is the receiver of keychainScreenContent, not an
            // ordinary argument.
            1 -> (first as FragmentActivity).keychainScreenContent(
                second as KeychainViewModel,
                third as Function1<ByteArray, Unit>,
                fourth as Function0<Unit>,
                fifth as Modifier,
                sixth,
                seventh,
                composer,
                flag
            )
            // The List cast is unchecked, so elements of the wrong type fail only when they are
            // read.
            2 -> machinesScreenContent(
                first as List<Machine>,
                second as InboxRefreshState,
                third as Function1<String, Unit>,
                fourth as Function0<Unit>,
                fifth as Modifier,
                sixth,
                seventh,
                composer,
                flag
            )
            else -> pairingScreenContent(
                first as PairedDaemonsStore,
                second as DeviceKeyManager,
                third as String,
                fourth as Function0<Unit>,
                fifth as Function0<Unit>,
                sixth,
                seventh,
                composer,
                flag
            )
        }
    }
}
