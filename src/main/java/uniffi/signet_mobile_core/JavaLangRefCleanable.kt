/*
 * Adapts a java.lang.ref.Cleaner.Cleanable to UniffiCleaner.Cleanable; clean simply delegates to
 * the wrapped handle.
 */
package uniffi.signet_mobile_core

import java.lang.ref.Cleaner

internal class JavaLangRefCleanable(
    val cleanable: Cleaner.Cleanable
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
