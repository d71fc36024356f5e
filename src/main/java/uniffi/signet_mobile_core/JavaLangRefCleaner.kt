/*
 * Registers objects with this instance's java.lang.ref.Cleaner and wraps each returned handle as a
 * UniffiCleaner.Cleanable, hiding the JDK type from callers.
 */
package uniffi.signet_mobile_core

import java.lang.ref.Cleaner

internal class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
