/*
 * Carries the arguments of one of five restart calls (inbox card, server keys, machine row,
 * add-server page, settings section) in shared untyped slots plus label and changed. Each public
 * constructor fixes classId and decides which argument lands in which slot. invoke casts the slots
 * back and forwards them together with the composer and the new flags. A constructor and its
 * invoke branch must agree on the slot layout, or the casts fail at runtime.
 */
package com.galdarel.app.ui.inbox

import androidx.compose.runtime.Composer
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.data.ApprovalLevel
import com.galdarel.app.data.InboxItem
import com.galdarel.app.data.SshServer
import com.galdarel.app.ui.keychain.KeychainViewModel
import com.galdarel.app.ui.keychain.restartServerKeys
import com.galdarel.app.ui.machines.restartMachineRow
import com.galdarel.app.ui.servers.AddServerViewModel
import com.galdarel.app.ui.servers.restartAddServerPage
import com.galdarel.app.ui.settings.restartSettingsSection

// One class shared by several screens; classId tells which call the captured values belong to.
internal class SharedRowRestart private constructor(
    private val classId: Int,
    private val subject: Any?,
    private val label: String,
    private val secondary: Any?,
    private val detail: Any?,
    private val action: Any?,
    private val changed: Int
) : (Composer, Int) -> Unit {

    /**
     * classId 3 puts the activity in subject, the add-server model in secondary and the keychain
     * model in action, and invoke reads them back from those same slots.
     */
    constructor(
        activity: FragmentActivity,
        model: AddServerViewModel,
        keychainModel: KeychainViewModel,
        label: String,
        detail: String,
        changed: Int
    ) : this(3, activity, label, model, detail, keychainModel, changed)

    /**
     * classId 0 puts the approval level in secondary and the click callback in action.
     */
    constructor(
        item: InboxItem,
        label: String,
        level: ApprovalLevel,
        detail: String,
        action: () -> Unit,
        changed: Int
    ) : this(0, item, label, level, detail, action, changed)

    /**
     * classId 1 puts keys in detail and secondaryAction in secondary, while action keeps the
     * primary callback; both lambdas have the same type, so swapping them would not fail a cast,
     * it would only call the wrong one.
     */
    constructor(
        server: SshServer,
        label: String,
        keys: List<*>,
        action: () -> Unit,
        secondaryAction: () -> Unit,
        changed: Int
    ) : this(1, server, label, secondaryAction, keys, action, changed)

    /**
     * classId 2 puts the third string in subject and onSelect in secondary; detail and subject are
     * both strings, so mixing them up would also pass every cast.
     */
    constructor(
        label: String,
        detail: String,
        subject: String,
        action: () -> Unit,
        onSelect: Function1<*, *>,
        changed: Int
    ) : this(2, subject, label, onSelect, detail, action, changed)

    /**
     * This constructor uses classId 4, with entries in subject and value in detail; invoke sends
     * any classId outside 0 to 3 to the settings branch.
     */
    constructor(
        label: String,
        entries: List<*>,
        value: Any?,
        action: () -> Unit,
        onSelect: Function1<*, *>,
        changed: Int
    ) : this(4, entries, label, onSelect, value, action, changed)

    /**
     * The suppression covers the casts to function types, whose parameter and return types are not
     * checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changedFlags: Int) {
        // Every branch passes label and changed straight through and appends the composer and
        // flags last; only the settings branch hands detail on as Any? without a cast.
        when (classId) {
            0 -> restartRequestCard(
                subject as InboxItem,
                label,
                secondary as ApprovalLevel,
                detail as String,
                action as () -> Unit,
                changed,
                composer,
                changedFlags
            )
            1 -> restartServerKeys(
                subject as SshServer,
                label,
                detail as List<*>,
                action as () -> Unit,
                secondary as () -> Unit,
                changed,
                composer,
                changedFlags
            )
            2 -> restartMachineRow(
                label,
                detail as String,
                subject as String,
                action as () -> Unit,
                secondary as Function1<*, *>,
                changed,
                composer,
                changedFlags
            )
            3 -> restartAddServerPage(
                subject as FragmentActivity,
                secondary as AddServerViewModel,
                action as KeychainViewModel,
                label,
                detail as String,
                changed,
                composer,
                changedFlags
            )
            else -> restartSettingsSection(
                label,
                subject as List<*>,
                detail,
                action as () -> Unit,
                secondary as Function1<*, *>,
                changed,
                composer,
                changedFlags
            )
        }
    }
}
