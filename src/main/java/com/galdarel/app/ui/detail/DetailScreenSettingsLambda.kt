/*
 * Packs two composable bodies into one Function2 class: id 0 draws the approval section of the
 * detail screen, id 1 the settings screen. Each public constructor fixes the id and the slot
 * layout, and invoke maps the slots back per id, with the Composer and Int it receives passed
 * last.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.data.ApprovalSettings
import com.galdarel.app.signer.YubiKeyPinCache
import com.galdarel.app.signer.YubiKeySettings
import com.galdarel.app.ui.settings.settingsScreenContent

// Kotlin types: (Any?, Any?) -> Any?
class DetailScreenSettingsLambda private constructor
    (private val classId: Int,
     private val first: Any?,
     private val second: Any?,
     private val third: Function0<*>,
     private val fourth: Any?,
     private val fifth: Any?,
     private val sixth: Any?,
     private val seventh: Int,
     private val eighth: Int,
) : Function2<Any?, Any?, Any?> {
    // Puts callback in third and pinCache in fourth, so third is a Function0 for both
    // constructors; invoke swaps them back for settingsScreenContent.
    constructor(
        approvalSettings: ApprovalSettings,
        yubiKeySettings: YubiKeySettings,
        pinCache: YubiKeyPinCache,
        callback: Function0<*>,
        modifier: Modifier,
        content: Function2<*, *, *>,
        changed: Int,
        defaults: Int,
    ) : this(1, approvalSettings, yubiKeySettings, callback, pinCache, modifier, content, changed, defaults)

    // Here third and fourth are the two callbacks, kept in parameter order.
    constructor(
        choice: SigningBackendChoice,
        level: ApprovalLevel,
        callback: Function0<*>,
        secondCallback: Function0<*>,
        list: List<*>,
        secondList: List<*>,
        changed: Int,
        defaults: Int,
    ) : this(0, choice, level, callback, secondCallback, list, secondList, changed, defaults)

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val flag = p2 as Int
        // Only 0 selects the approval section; any other id is treated as the settings screen.
        return when (classId) {
            0 -> detailApprovalSection(
                first as SigningBackendChoice,
                second as ApprovalLevel,
                third,
                fourth as Function0<Unit>,
                fifth as List<String>,
                sixth as List<String>,
                seventh,
                eighth,
                composer,
                flag
            )
            else -> settingsScreenContent(
                first as ApprovalSettings,
                second as YubiKeySettings,
                fourth as YubiKeyPinCache,
                third,
                fifth as Modifier,
                sixth as Function2<String, Int, Unit>,
                seventh,
                eighth,
                composer,
                flag
            )
        }
    }
}
