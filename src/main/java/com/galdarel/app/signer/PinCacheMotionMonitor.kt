/*
 * Builds a YubiKeyPinCache from the elapsed-time clock, the boot count, the keyguard lock state
 * and the PIN policy setting, then keeps that cache fed. Each policy emission calls policyChanged
 * and re-registers the accelerometer listener, but only when storage is not OFF, stillSeconds is
 * positive and a sensor exists. A separate loop calls expire about once a second. Each sensor
 * reading is compared with the one before it, and a large enough jump reports movement.
 */
package com.galdarel.app.signer

import android.app.KeyguardManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Feeds clock, boot count, lock state and motion into [YubiKeyPinCache] and expires it once a second. */
class PinCacheMotionMonitor(context: Context, settings: YubiKeySettings) : SensorEventListener {
    private val sensors = context.getSystemService(SensorManager::class.java)!!
    private val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val keyguard = context.getSystemService(KeyguardManager::class.java)!!
    val cache = YubiKeyPinCache(
        vault = EncryptedPinVault(context),
        now = SystemClock::elapsedRealtime,
        boot = {
            runCatching {
                // Falls back to -1 when the setting is absent or reading it throws.
                Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
            }.getOrDefault(-1)
        },
        policy = { settings.pinPolicy.value },
        motionAvailable = accelerometer != null,
        locked = { keyguard.isDeviceLocked },
    )
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var previous: FloatArray? = null

    init {
        scope.launch {
            settings.pinPolicy.collect { policy ->
                cache.policyChanged()
                // Unregistering first stops repeated policy emissions from stacking listeners, and
                // clearing previous makes the next reading only a new baseline.
                sensors.unregisterListener(this@PinCacheMotionMonitor)
                previous = null
                if (policy.storage != PinStorage.OFF && policy.stillSeconds > 0L && accelerometer != null) {
                    sensors.registerListener(this@PinCacheMotionMonitor, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
                }
            }
        }
        scope.launch {
            while (true) {
                cache.expire()
                delay(1000)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val old = previous
        // Squared distance over the x, y and z axes
        if (old != null && (0..2).sumOf { val diff = (event.values[it] - old[it]).toDouble(); diff * diff } > 0.0625) {
            cache.moved()
        }
        previous = event.values.copyOf()
    }
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
