/*
 * Calls the native core through its generated bindings and checks its wire formats against a
 * daemon side written here with JDK and BouncyCastle crypto. sshString prefixes bytes with a
 * 4-byte big-endian length, and lp joins such fields. seal and unseal form an X25519 plus
 * ChaCha20-Poly1305 box whose key is SHA-256 over a label, the shared secret and both public keys.
 * The tests cover link parsing, a decision the daemon unseals, a reflector request the device
 * opens, and an SSH sign-in checked against a saved host policy.
 */
package com.galdarel.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.nio.ByteBuffer
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uniffi.signet_mobile_core.ReflectorPull
import uniffi.signet_mobile_core.SshDestinationCheck
import uniffi.signet_mobile_core.SshDestinationRejection
import uniffi.signet_mobile_core.buildCallbackBody
import uniffi.signet_mobile_core.buildSealedDecision
import uniffi.signet_mobile_core.openReflectorPull
import uniffi.signet_mobile_core.parseEnrollmentUri
import uniffi.signet_mobile_core.parseShortInvite

/**
 * The bindings load the stand-in native core (stubs/core) and the app's calls into it work; the
 * daemon's side of its wire formats is written here with the JDK's own crypto.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeCoreTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun pairingLinksParse() {
        // Query values come back percent-decoded: the encoded endpoint returns as a plain URL.
        val invite = parseShortInvite("signet://invite?endpoint=http%3A%2F%2F127.0.0.1%3A8421&secret=k3y")
        assertEquals("http://127.0.0.1:8421", invite.endpoint)
        assertEquals("k3y", invite.secret)
        val params = parseEnrollmentUri(
            "signet://enroll?secret=k3y&reflector_url=http://127.0.0.1:8422&daemon_ed25519=AAA%2B&name=Laptop",
        )
        assertEquals("http://127.0.0.1:8422", params.reflectorUrl)
        // %2B in the query comes back as a plus sign, not a space.
        assertEquals("AAA+", params.daemonEd25519Pubkey)
        assertEquals("Laptop", params.connectionName)
    }

    @Test
    fun aSealedDecisionOpensWithTheDaemonsKey() {
        val daemon = x25519()
        val body = buildCallbackBody("req-1", false, "echo", "hash", "")
        // The core seals to the daemon's X25519 public key. Unsealing with the private key and the
        // key derivation written here proves both sides agree.
        val sealed = buildSealedDecision("req-1", "dev-1", "abcd", body, publicOf(daemon))
        val decision = JSONObject(String(unseal(daemon, sealed)))
        assertEquals("dev-1", decision.getString("device_id"))
        // The decision carries the callback body base64-encoded, byte for byte as built.
        assertArrayEquals(body, Base64.getDecoder().decode(decision.getString("body")))
        assertEquals(false, JSONObject(String(body)).getBoolean("approved"))
    }

    @Test
    fun aRequestPulledFromTheReflectorOpens() {
        val device = x25519()
        val daemon = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        val payload = JSONObject().put("type", "request").put("request_id", "req-2").put("title", "git commit")
            .put("sign_payload", JSONObject().put("data", "aGk=")).put("canonical", true).toString().toByteArray()
        // The daemon signs the length-prefixed label followed by the length-prefixed payload. The
        // sealed message is the 64-byte signature directly followed by the raw payload.
        val signature = sign(daemon, lp("signet-daemon-payload".toByteArray(), payload))
        // raw gives the daemon's 32-byte Ed25519 public key. device.encoded is BouncyCastle's
        // 32-byte X25519 private key.
        val pull = openReflectorPull(seal(publicOf(device), signature + payload), raw(daemon.public), device.encoded)
        val item = (pull as ReflectorPull.Request).item
        assertEquals("req-2", item.requestId)
        assertEquals("aGk=", JSONObject(item.signPayloadJson).getString("data"))
        assertEquals(true, item.canonical)
    }

    @Test
    fun sshSignInIsCheckedAgainstTheSavedServer() {
        val host = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        val hostBlob = sshString("ssh-ed25519".toByteArray()) + sshString(raw(host.public))
        val store = SshDestinationPolicyStore(context)
        store.save(sshHostPolicy("build box", "git", "ssh-ed25519 " + Base64.getEncoder().encodeToString(hostBlob)))
        // A host whose key matches the saved policy is Verified and carries the policy's label.
        assertEquals("build box", (store.check(sshRequest(host, hostBlob)) as SshDestinationCheck.Verified).input.label)

        val other = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        val otherBlob = sshString("ssh-ed25519".toByteArray()) + sshString(raw(other.public))
        assertEquals(
            SshDestinationCheck.Rejected(SshDestinationRejection.MISSING_POLICY),
            store.check(sshRequest(other, otherBlob)),
        )
    }

    /** An SSH userauth request for user git whose session the host key signed. */
    private fun sshRequest(host: KeyPair, hostBlob: ByteArray): InboxItem {
        val session = ByteArray(32) { it.toByte() }
        // The binding message is the host key blob, the session id, an ssh-ed25519 signature blob
        // over the session, and a trailing zero byte.
        val binding = sshString(hostBlob) + sshString(session) +
            sshString(sshString("ssh-ed25519".toByteArray()) + sshString(sign(host, session))) + byteArrayOf(0)
        // Laid out as an SSH userauth request: session id, message type 50, user git, service
        // ssh-connection, method publickey, a flag of 1, then the algorithm and the host's key
        // blob.
        val data = sshString(session) + byteArrayOf(50) + sshString("git".toByteArray()) +
            sshString("ssh-connection".toByteArray()) + sshString("publickey".toByteArray()) + byteArrayOf(1) +
            sshString("ssh-ed25519".toByteArray()) + sshString(hostBlob)
        val sessionContext = JSONObject().put(
            "ssh_session_binding_v1",
            JSONObject().put("binding_message", JSONArray(binding.map { it.toInt() and 0xff })),
        )
        val payload = JSONObject().put("payload_type", "ssh-userauth").put("data", Base64.getEncoder().encodeToString(data))
        return InboxItem("req-3", "ssh", "", "", "", sessionContext.toString(), "", payload.toString(), "", "", "", "",
            InboxState.Pending, "", "daemon")
    }

    /**
     * The JDK's encoded Ed25519 public key ends with the 32 raw key bytes, so its last 32 bytes
     * are the key itself.
     */
    private fun raw(key: Key) = key.encoded.copyOfRange(key.encoded.size - 32, key.encoded.size)
    private fun sign(pair: KeyPair, message: ByteArray) =
        Signature.getInstance("Ed25519").run { initSign(pair.private); update(message); sign() }
    /**
     * For example, "git" becomes 0, 0, 0, 3 followed by its three bytes.
     */
    private fun sshString(bytes: ByteArray) = ByteBuffer.allocate(4).putInt(bytes.size).array() + bytes
    private fun lp(vararg items: ByteArray) = items.fold(ByteArray(0)) { all, item -> all + sshString(item) }
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun x25519() = X25519PrivateKeyParameters(SecureRandom())
    private fun publicOf(own: X25519PrivateKeyParameters) = own.generatePublicKey().encoded
    private fun agree(own: X25519PrivateKeyParameters, peer: ByteArray) =
        ByteArray(32).also { own.generateSecret(X25519PublicKeyParameters(peer, 0), it, 0) }
    private fun chacha(mode: Int, key: ByteArray, nonce: ByteArray, input: ByteArray) =
        Cipher.getInstance("ChaCha20-Poly1305").run {
            init(mode, SecretKeySpec(key, "ChaCha20"), IvParameterSpec(nonce))
            doFinal(input)
        }
    private fun seal(to: ByteArray, message: ByteArray): ByteArray {
        val ephemeral = x25519()
        // The key hashes the label, the shared secret, the ephemeral public key and the recipient
        // key, in that order; unseal must use the same order.
        val key = sha256(lp("signet-seal".toByteArray(), agree(ephemeral, to), publicOf(ephemeral), to))
        // The nonce is a fixed pattern 0, 7, 14 and so on, while each call draws a new ephemeral
        // key, so the derived key differs on every call.
        val nonce = ByteArray(12) { (it * 7).toByte() }
        return publicOf(ephemeral) + nonce + chacha(Cipher.ENCRYPT_MODE, key, nonce, message)
    }
    private fun unseal(own: X25519PrivateKeyParameters, sealed: ByteArray): ByteArray {
        // Bytes 0–31 hold the ephemeral public key, bytes 32–43 the 12-byte nonce, and the rest
        // the ciphertext with its tag.
        val ephemeral = sealed.copyOfRange(0, 32)
        val key = sha256(lp("signet-seal".toByteArray(), agree(own, ephemeral), ephemeral, publicOf(own)))
        return chacha(Cipher.DECRYPT_MODE, key, sealed.copyOfRange(32, 44), sealed.copyOfRange(44, sealed.size))
    }
}
