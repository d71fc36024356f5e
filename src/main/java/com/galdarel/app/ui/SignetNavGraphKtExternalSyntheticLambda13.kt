/*
 * Holds two captured values plus the changed and defaults integers. When invoked with a Composer
 * and an Int flag word, it casts the values back and forwards all six to one of four recomposition
 * entry points chosen by classId. The captured values are stored untyped, so each branch's casts
 * must match the types the creator passed for that classId. A mismatch throws ClassCastException
 * at invoke time.
 */
package com.galdarel.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.galdarel.app.ui.components.RequestStatus
import com.galdarel.app.ui.components.SignetUiKt
import com.galdarel.app.ui.intent.IntentCardsKt
import com.galdarel.app.ui.pairing.QrScannerKt

// Shared lambda class: classId selects which captured recomposition call runs.
class SignetNavGraphKtExternalSyntheticLambda13(
    val first: Any?,
    val second: Any?,
    val changed: Int,
    val defaults: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Builds the classId 2 variant, storing otherText in first and text in second, the reverse of
     * the argument order.
     */
    constructor(changed: Int, defaults: Int, text: String?, otherText: String?) :
        this(otherText, text, changed, defaults, 2)

    /**
     * p2 must be a non-null Int in every branch; a null or non-Int flag word throws before any
     * target runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val controller = first as NavHostController?
                val route = second as String?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return SignetNavGraphKt.recomposeNavRoute(controller, route, changed, defaults, composer, flags)
            }
            1 -> {
                val status = first as RequestStatus?
                val modifier = second as Modifier?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return SignetUiKt.recomposeRequestStatus(status, modifier, changed, defaults, composer, flags)
            }
            2 -> {
                // Reads second as text and first as otherText, which undoes the swap in the
                // secondary constructor so IntentCardsKt gets them in their original order.
                val text = second as String?
                val otherText = first as String?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return IntentCardsKt.recomposeIntentLine(text, otherText, changed, defaults, composer, flags)
            }
            else -> {
                // Every classId other than 0, 1 and 2 lands here, so any unexpected id is treated
                // as the QR scanner case.
                val modifier = first as Modifier?
                val function = second as Function1<*, *>?
                val composer = p1 as Composer?
                val flags = p2 as Int
                return QrScannerKt.recomposeQrScanner(modifier, function, changed, defaults, composer, flags)
            }
        }
    }
}
