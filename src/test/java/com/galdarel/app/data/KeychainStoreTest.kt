/*
 * Checks that KeychainStore turns existing SigningKeyHints into keys when it is created, and that
 * upsert and remove are persisted. One hint for m1 yields a single YubiKey key granting m1's
 * daemon-key-1. After k2 is added, the migrated key renamed and k2 removed, a new store over the
 * same hints must hold only the renamed key.
 */
package com.galdarel.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeychainStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun legacyHintsMigrateAndChangesSurviveANewStore() {
        val hints = SigningKeyHintsStore(context)
        hints.addHint(SigningKeyHint(daemonId = "m1", keyId = "daemon-key-1", name = "YubiKey", pubkeyB64 = "cHVi"))
        val store = KeychainStore(context, hints)
        val migrated = store.keys.value.single()
        assertEquals(listOf(KeychainGrant("m1", "daemon-key-1")), migrated.grants)
        assertEquals(KeyBackend.YUBIKEY, migrated.backend)

        val phoneKey = KeychainKey("k2", "Phone key", KeyBackend.SOFTWARE, "cGhvbmU=", "2030-01-01T00:00:00Z", false, emptyList(), "c2VjcmV0", "aXY=")
        store.upsert(phoneKey)
        // Upserting an existing key replaces it in place; the reopened list still has just one
        // entry.
        store.upsert(migrated.copy(label = "Renamed"))
        store.remove("k2")

        val reopened = KeychainStore(context, hints)
        assertEquals(listOf(migrated.copy(label = "Renamed")), reopened.keys.value)
        assertEquals("Renamed", reopened.findByKeyId(migrated.keyId)?.label)
    }
}
