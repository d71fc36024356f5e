/*
 * A function object that accepts any argument, null included, and always returns null.
 */
package com.galdarel.app.ui.inbox

internal object RequestsItemsDefault : (Any?) -> Nothing? {
    override fun invoke(p: Any?): Nothing? = null
}
