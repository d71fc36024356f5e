package com.galdarel.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.galdarel.app.R
import com.galdarel.app.SignetApplication
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.WakeMode
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "NtfyForegroundService"
private const val CHANNEL_ID = "signet_approvals"
private const val CHANNEL_ID_REQUESTS = "signet_requests"
private const val NOTIFICATION_ID = 1

/**
 * Parses an ntfy wake message and returns its 64-character lowercase hex route,
 * or null if the message is not a valid wake.
 */
fun parseWakeRouteHex(message: String): String? {
    val json = try { JSONObject(message) } catch (e: JSONException) { return null }
    // A missing signet_wake defaults to 0 and is rejected, so only an explicit 1 counts.
    if (json.optInt("signet_wake", 0) != 1) return null
    return json.optString("route_hex", "").takeIf { it.isRouteHex() }
}

/**
 * Uppercase hex is rejected; only lowercase routes are accepted.
 */
private fun String.isRouteHex(): Boolean =
    length == 64 && all { it in '0'..'9' || it in 'a'..'f' }

/**
 * The always-on listener for machines that wake this phone through ntfy. In the foreground, it
 * keeps one subscription (ntfy's JSON stream) to each legacy-ntfy machine's topic on that machine's
 * ntfy server, and schedules a drain for each wake that arrives. It follows the paired machines as
 * they change, and stops once none wakes through ntfy.
 */
class NtfyForegroundService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var listener: Job? = null

    // ntfy sends a keepalive every 45 s or less, so a stream silent for longer is dead.
    private val http = OkHttpClient.Builder().readTimeout(90, TimeUnit.SECONDS).build()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Always-on listener", NotificationManager.IMPORTANCE_MIN),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_signet)
            .setContentTitle("Listening for requests")
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        if (listener == null) {
            val store = (application as SignetApplication).appContainer.pairedDaemonsStore
            listener = scope.launch {
                store.daemons
                    .map { daemons -> daemons.filter { it.wakeMode == WakeMode.LegacyNtfy } }
                    .distinctUntilChanged()
                    .collectLatest { daemons ->
                        if (daemons.isEmpty()) stopSelf()
                        coroutineScope { daemons.forEach { launch { subscribe(it) } } }
                    }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** Stays subscribed to [daemon]'s topic, connecting again after a dropped stream. */
    private suspend fun subscribe(daemon: DaemonConfig) {
        // Asks for what was published since the last message seen (or since this subscription
        // began), so a wake sent while connecting is not lost.
        var since = (System.currentTimeMillis() / 1000).toString()
        while (true) {
            val url = "${daemon.ntfyServer.trimEnd('/')}/${daemon.ntfyTopic}/json?since=$since"
            stream(Request.Builder().url(url).build()) { line ->
                val event = try { JSONObject(line) } catch (e: JSONException) { return@stream }
                if (event.optString("event") != "message") return@stream
                since = event.optString("id", since)
                val route = parseWakeRouteHex(event.optString("message")) ?: return@stream
                Log.i(TAG, "ntfy wake for ${daemon.id}")
                WakeWorkScheduler.scheduleDrain(this, requestId = route, daemonId = daemon.id)
            }
            delay(5_000)
        }
    }

    /**
     * Reads [request]'s response line by line until the stream ends or fails; cancelling the
     * caller cancels the call.
     */
    private suspend fun stream(request: Request, onLine: (String) -> Unit) =
        suspendCancellableCoroutine { continuation ->
            val call = http.newCall(request)
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.w(TAG, "ntfy subscription failed: ${e.message}")
                    continuation.resume(Unit)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            val source = it.body?.source() ?: return@use
                            while (true) onLine(source.readUtf8Line() ?: break)
                        }
                    } catch (e: IOException) {
                        Log.w(TAG, "ntfy stream ended: ${e.message}")
                    }
                    continuation.resume(Unit)
                }
            })
        }
}
