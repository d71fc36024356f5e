/*
 * Wraps two key functions behind one untyped function object; the argument is cast to the type its
 * classId expects, so a mismatched value throws ClassCastException.
 */
package com.galdarel.app.ui.inbox

import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.InboxItem

// classId 0 maps a machine config, any other value maps an inbox item.
internal class InboxListKey(private val classId: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? =
        when (classId) {
            0 -> daemonConfigKey(value as DaemonConfig)
            else -> requestItemKey(value as InboxItem)
        }
}
