package com.galdarel.app.signer

import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Remembered YubiKey PINs, one per card (keyed by SHA-256 of the card's public
 * signing key). Depending on the policy's storage mode a PIN is kept in this
 * process's memory or written encrypted to the [vault]; in-memory PINs are
 * char arrays explicitly zeroed on forget/expiry/app close.
 *
 * A remembered PIN stops being usable when ANY applicable rule fails: storage
 * is off, a persisted entry has no boot-count baseline, the entry is not of
 * this boot or its timestamp is in the FUTURE, the timeout window has fully
 * passed, or (stillness rule) the device has not moved within the window.
 * Invalid entries are zeroed and removed. [clear] drops everything; [appClosed]
 * drops what is held in memory.
 */
class YubiKeyPinCache(
    private val vault: PinVault,
    private val now: () -> Long,
    private val boot: () -> Int,
    private val policy: () -> PinRememberPolicy,
    /** True when this device can report motion; the stillness rule is
     *  impossible (and keeps nothing) without it. */
    val motionAvailable: Boolean = true,
    private val locked: () -> Boolean = { false }
) {
    // Used only in memory storage mode; keys are the hex digests from key().
    private val entries = LinkedHashMap<String, RememberedPin>()
    private var lastPolicy = policy()
    // Loaded from the vault so the stillness window carries across process restarts.
    private var movedAt: Long = vault.lastMotion()

    // Memory is empty at construction, so only the vault can make this start true.
    private val _remembered = MutableStateFlow(vault.keys().isNotEmpty())
    val remembered: StateFlow<Boolean> = _remembered

    // A 32-byte SHA-256 digest becomes 64 lowercase hex characters, e.g. a leading byte 0x0a gives
    // "0a".
    private fun key(pubkey: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(pubkey)
            .joinToString("") { "%02x".format(it) }

    /** The stored record for a card, read from the vault or copied from memory. */
    private fun record(k: String, p: PinRememberPolicy): RememberedPin? {
        // Encrypted mode reads only the vault and ignores anything in memory.
        if (p.storage == PinStorage.ENCRYPTED) return vault.read(k)
        val e = entries[k] ?: return null
        // Returns a copy, so zeroing the returned record never wipes the stored array.
        return e.copy(pin = e.pin.copyOf())
    }

    private fun valid(verifiedAt: Long, entryBoot: Int, p: PinRememberPolicy): Boolean {
        if (p.storage == PinStorage.OFF) return false
        // A persisted entry under a time or stillness rule needs a known boot
        // count on both sides to compare against; without one it fails closed.
        if (p.storage == PinStorage.ENCRYPTED && (p.timeoutSeconds > 0L || p.stillSeconds > 0L) &&
            (boot() < 0 || entryBoot < 0)
        ) return false
        val t = now()
        // The entry must predate now AND be of this boot; either failing
        // (clock ran backwards, future timestamp) drops it.
        if (p.timeoutSeconds > 0L && (entryBoot != boot() || t < verifiedAt || t - verifiedAt >= p.timeoutSeconds * 1000L)) return false
        if (p.stillSeconds > 0L) {
            if (!motionAvailable || entryBoot != boot()) return false
            // With stillSeconds 30 and movedAt 1000, a check at 31000 gives 30000 >= 30000, so the
            // entry has expired.
            if (t < movedAt || t - movedAt >= p.stillSeconds * 1000L) return false
        }
        return true
    }

    private fun RememberedPin.zero() = pin.fill('\u0000')

    private fun refreshCount() { _remembered.value = entries.isNotEmpty() || vault.keys().isNotEmpty() }

    private fun remove(k: String) {
        entries.remove(k)?.zero()
        vault.remove(k)
    }

    /** Zero + drop entries that stopped satisfying the current policy. */
    @Synchronized
    fun expire() {
        // Runs first so that a policy switch clears everything before any timing is checked.
        policyChanged()
        val p = policy()
        (entries.keys + vault.keys()).toSet().forEach { k ->
            val timing = if (p.storage == PinStorage.ENCRYPTED) {
                vault.timing(k)
            } else {
                entries[k]?.let { it.verifiedAt to it.boot }
            }
            // An entry with no timing is removed rather than kept.
            if (timing == null || !valid(timing.first, timing.second, p)) remove(k)
        }
        refreshCount()
    }

    /** Policy changed: nothing validated under the old rules survives, and
     *  only the encrypted mode may keep PINs in the vault. */
    @Synchronized
    fun policyChanged() {
        // Any change, even to a looser policy, clears every entry.
        if (lastPolicy != policy()) {
            clear()
            lastPolicy = policy()
        }
        // Runs even when the policy is unchanged, so a vault left over from encrypted mode is
        // wiped.
        if (policy().storage != PinStorage.ENCRYPTED && vault.keys().isNotEmpty()) vault.clear()
    }

    /** Device movement: run an expiry pass, then restart the stillness window. */
    @Synchronized
    fun moved() {
        // Expires entries first, so ones that already outlived the stillness window are dropped,
        // not revived by this motion.
        expire()
        movedAt = now()
        vault.setLastMotion(movedAt)
    }

    /** The app was closed/killed: zero and drop everything held in memory. */
    @Synchronized
    fun appClosed() { entries.values.forEach { it.zero() }; entries.clear(); refreshCount() }

    /** Forget ALL remembered PINs, in memory and in the vault. */
    @Synchronized
    fun clear() { entries.values.forEach { it.zero() }; entries.clear(); vault.clear(); _remembered.value = false }

    /** Forget one card's remembered PIN. */
    @Synchronized
    fun forget(pubkey: ByteArray) {
        remove(key(pubkey)); refreshCount()
    }

    /** Remember a verified PIN for a card. No-op when locked, when policy is off
     *  or when the stillness rule has no usable motion source (it fails closed). */
    @Synchronized
    fun remember(pubkey: ByteArray, pin: CharArray) {
        policyChanged()
        val p = policy()
        if (locked() || p.storage == PinStorage.OFF || (p.stillSeconds > 0L && !motionAvailable)) return
        val k = key(pubkey)
        // Stores a copy; the caller keeps ownership of pin and must zero it.
        val record = RememberedPin(pin.copyOf(), now(), boot())
        // A verification counts as motion and starts the stillness window.
        movedAt = now()
        vault.setLastMotion(movedAt)
        try {
            // Zeroes any older in-memory PIN and deletes the vault entry before writing the new
            // one.
            remove(k)
            if (p.storage == PinStorage.ENCRYPTED) {
                vault.write(k, record)
            } else {
                // Memory keeps its own copy because record is zeroed in the finally block.
                entries[k] = record.copy(pin = record.pin.copyOf())
            }
        } finally {
            // Runs even when vault.write throws.
            record.zero()
        }
        refreshCount()
    }

    /** Recall a still-valid remembered PIN for a card, or null (always null when
     *  [fresh] is requested or the cache is locked). The returned array is a
     *  copy: callers must zero it when done. */
    @Synchronized
    fun recalled(pubkey: ByteArray, fresh: Boolean = false): CharArray? {
        policyChanged()
        // Checked after policyChanged(), so a policy switch still clears entries on a fresh
        // request.
        if (fresh || locked()) return null
        val k = key(pubkey)
        val p = policy()
        val e = record(k, p) ?: return null
        if (valid(e.verifiedAt, e.boot, p)) return e.pin
        // A record that fails validation is zeroed and deleted on read.
        e.zero(); remove(k); refreshCount()
        return null
    }
}
