/*
 * Runs the device authorization sign-in against the issuer's endpoints and turns their JSON
 * replies into session objects. A caller invokes startDeviceFlow once and shows the returned code,
 * then calls poll with that same DeviceCode until it yields Done or Failed. Later, refresh trades
 * a session for a new one. Each network call blocks on the IO dispatcher and closes its response
 * through use, while the companion parsers are pure and take the clock as a parameter.
 */
package com.galdarel.app.data

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * OAuth 2.0 Device Authorization Grant (RFC 8628). No WebView, no
 * redirect: the phone shows a user code, the human approves in a browser
 * anywhere, and the token endpoint is polled at the server-specified interval.
 */
class InventAuthClient(
    private val http: OkHttpClient = OkHttpClient(),
    // The system property signet.sso.issuer points the client at another issuer (a stand-in).
    private val issuer: String = System.getProperty("signet.sso.issuer") ?: "https://sso.idp.example",
    private val now: () -> Long = { System.currentTimeMillis() / 1000 },
) {

    /** Start the flow; returns the user code + verification URL to display. */
    suspend fun startDeviceFlow(): DeviceCode = withContext(Dispatchers.IO) {
        // The offline_access scope asks the server for a refresh token, which refresh depends on
        // later.
        val body = FormBody.Builder()
            .add("client_id", "your-client-id")
            .add("scope", "openid profile email offline_access")
            .build()
        http.newCall(
            Request.Builder().url("$issuer/device_authorization").post(body).build()
        ).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // A non-2xx reply throws IllegalStateException carrying the server's error text, so
            // the caller sees an exception rather than a null.
            check(response.isSuccessful) { errorText(raw, response.code) }
            // Throws JSONException when device_code, user_code or verification_uri is absent.
            parseDeviceCode(raw)
        }
    }

    /**
     * Poll the token endpoint once. Returns [PollResult.Pending] while the user
     * hasn't approved, [PollResult.Done] with tokens on success, and
     * [PollResult.SlowDown]/[PollResult.Failed] for the RFC 8628 error codes.
     */
    internal suspend fun poll(code: DeviceCode): PollResult = withContext(Dispatchers.IO) {
        // The device_code from startDeviceFlow names the pending grant, so every poll must reuse
        // the same DeviceCode.
        val body = FormBody.Builder()
            .add("grant_type", "urn:ietf:params:oauth:grant-type:device_code")
            .add("device_code", code.deviceCode)
            .add("client_id", "your-client-id")
            .build()
        http.newCall(
            Request.Builder().url("$issuer/token").post(body).build()
        ).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                // A fresh sign-in has nothing to carry over, so a missing refresh_token, email or
                // name stays null.
                PollResult.Done(parseTokens(raw, previous = null, nowSecs = now()))
            } else {
                // A body that is not JSON, or has no error field, maps to the empty string and
                // lands in the else branch. SlowDown only reports the code, because this class
                // keeps no interval state.
                when (runCatching { JSONObject(raw).optString("error") }.getOrDefault("")) {
                    "authorization_pending" -> PollResult.Pending
                    "slow_down" -> PollResult.SlowDown
                    "expired_token" -> PollResult.Failed("The sign-in code expired. Try again.")
                    "access_denied" -> PollResult.Failed("Sign-in was declined.")
                    else -> PollResult.Failed(errorText(raw, response.code))
                }
            }
        }
    }

    /** Refresh the access token. Returns null if there is no refresh token or the server rejects it. */
    suspend fun refresh(session: InventSession): InventSession? = withContext(Dispatchers.IO) {
        // Without a refresh token there is nothing to send, so null is returned before any network
        // call.
        val refreshToken = session.refreshToken ?: return@withContext null
        val body = FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("refresh_token", refreshToken)
            .add("client_id", "your-client-id")
            .build()
        http.newCall(
            Request.Builder().url("$issuer/token").post(body).build()
        ).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            // A successful reply that lacks access_token throws from getString rather than
            // returning null.
            val raw = response.body?.string().orEmpty()
            // Passing the old session keeps its refresh token, email and name when the server
            // omits them.
            parseTokens(raw, previous = session, nowSecs = now())
        }
    }

    companion object {
        /**
         * When absent, expires_in defaults to 600 and interval defaults to 5. An interval of 0 is
         * raised to 1 so polling never spins.
         */
        fun parseDeviceCode(json: String): DeviceCode {
            val o = JSONObject(json)
            return DeviceCode(
                o.getString("device_code"),
                o.getString("user_code"),
                o.getString("verification_uri"),
                o.optString("verification_uri_complete").ifEmpty { null },
                o.optInt("expires_in", 600),
                o.optInt("interval", 5).coerceAtLeast(1),
            )
        }

        /** Parse a token response; `previous` supplies carry-over fallbacks. */
        fun parseTokens(
            json: String,
            previous: InventSession?,
            nowSecs: Long,
        ): InventSession {
            val o = JSONObject(json)
            // optString returns an empty string for a missing key, and ifEmpty turns that into
            // null so no claims are decoded.
            val idToken = o.optString("id_token").ifEmpty { null }
            val claims = idToken?.let(::jwtClaims)
            // The lifetime is made absolute. For example, with nowSecs 1000 and no expires_in,
            // expiresAt is 1000 + 3600 = 4600.
            return InventSession(
                accessToken = o.getString("access_token"),
                refreshToken = o.optString("refresh_token").ifEmpty { null }
                    ?: previous?.refreshToken,
                expiresAt = nowSecs + o.optLong("expires_in", 3600L),
                email = claims?.optString("email")?.takeIf { it.isNotEmpty() }
                    ?: previous?.email,
                name = claims?.optString("name")?.takeIf { it.isNotEmpty() }
                    ?: previous?.name,
            )
        }

        /** Decodes the JWT payload without verifying its signature; null if malformed. */
        fun jwtClaims(jwt: String): JSONObject? = runCatching {
            // The payload is the second dot-separated segment. A string with no dot throws here,
            // and runCatching turns that into null.
            val segment = jwt.split('.')[1]
            // JWT segments are base64url with padding stripped, hence these flags.
            val decoded = Base64.decode(
                segment,
                Base64.URL_SAFE or
                    Base64.NO_PADDING or
                    Base64.NO_WRAP,
            )
            JSONObject(String(decoded, Charsets.UTF_8))
        }.getOrNull()

        /**
         * Prefers error_description, then error. A non-JSON body with status 502 falls through to
         * the generic message ending in (502).
         */
        private fun errorText(raw: String, code: Int): String = runCatching {
            val o = JSONObject(raw)
            o.optString("error_description").ifEmpty { o.optString("error") }
        }.getOrNull()?.takeIf { it.isNotEmpty() } ?: "Orbit sign-in failed ($code)."
    }
}
