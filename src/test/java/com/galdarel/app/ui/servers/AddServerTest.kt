package com.galdarel.app.ui.servers

import android.util.Base64
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarel.app.MainActivity
import com.galdarel.app.SignetApplication
import com.galdarel.app.TestMachines
import com.galdarel.app.data.KeyBackend
import com.galdarel.app.data.KeychainKey
import com.galdarel.app.data.openSshEd25519PublicKey
import com.galdarel.app.data.sshBlobFingerprint
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signet.stub.SignetStubServer

/** Adding a server from the Keys tab: guided against a local sshd, and by hand. */
@RunWith(RobolectricTestRunner::class)
class AddServerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SignetApplication>()
    /**
     * A getter, so each use reads app.appContainer afresh instead of keeping the one present when
     * the test object was built.
     */
    private val container get() = app.appContainer

    /**
     * Starts the app through its own launch intent, opens the Keys tab and taps Add a server after
     * scrolling it into view; the caller closes the returned scenario with use.
     */
    private fun openAddServer(): ActivityScenario<MainActivity> {
        // checkNotNull fails at once if the package has no launch intent.
        val scenario = ActivityScenario.launch<MainActivity>(checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)))
        compose.onNodeWithText("Keys").performClick()
        compose.onNodeWithContentDescription("Add a server").performScrollTo().performClick()
        return scenario
    }

    /**
     * The recorded text is a JSON array of objects, each holding a command object; only commands
     * whose kind matches are kept, so add_ssh_destination yields one entry after the key is added.
     */
    private fun commands(server: SignetStubServer, kind: String): List<JSONObject> {
        val all = JSONArray(server.recorded("commands"))
        return List(all.length()) { all.getJSONObject(it).getJSONObject("command") }.filter { it.getString("kind") == kind }
    }

    @Test
    fun guidedSetupSavesTheServerWithTheHostKeyItReadAndAddsItToTheMachine() {
        val server = SignetStubServer.start(0, null)
        // The scenario runs inside withLocalSshd, whose finally block stops sshd and deletes its
        // files even when an assertion throws.
        withLocalSshd { port, hostKey ->
            val machine = TestMachines.pair(container, server, viaReflector = true)

            openAddServer().use {
                compose.onNodeWithText("Host").performTextInput("127.0.0.1")
                compose.onNodeWithText("User").performTextInput("git")
                compose.onNodeWithText("What should the phone call it?").performTextInput("sandbox")
                // Nothing listens on a port just freed: back on the address, with the reason.
                compose.onNodeWithText("Port").performTextReplacement(ServerSocket(0).use { it.localPort }.toString())
                compose.onNodeWithText("Connect").performScrollTo().performClick()
                // Waits up to 30 seconds; the substring match accepts any text around the address,
                // such as the reason.
                compose.waitUntil(30_000) { compose.onAllNodes(hasText("Couldn't reach 127.0.0.1", substring = true)).fetchSemanticsNodes().isNotEmpty() }
                // The same form is reused, so only Port is replaced and Host, User and the name
                // keep their text.
                compose.onNodeWithText("Port").performTextReplacement(port.toString())
                compose.onNodeWithText("Connect").performScrollTo().performClick()

                // The machine knows no key for this host yet, so the fingerprint's tail is asked for.
                val fingerprint = sshBlobFingerprint(Base64.decode(hostKey.substringAfter(' '), Base64.NO_WRAP))
                // The trust prompt comes only after the SSH exchange with the real sshd, hence the
                // longer 60-second wait.
                compose.waitUntil(60_000) { compose.onAllNodes(hasText("Last four characters")).fetchSemanticsNodes().isNotEmpty() }
                // The shown fingerprint must equal one computed here from the base64 blob, the
                // second field of sshd's public key line.
                compose.onNodeWithText(fingerprint).assertExists()
                compose.onNodeWithText("${machine.label} hasn't connected to sandbox before.").assertExists()
                // Confirms by typing the fingerprint's last four characters; a fingerprint ending
                // in "x9Qz" would take "x9Qz".
                compose.onNodeWithText("Last four characters").performTextInput(fingerprint.takeLast(4))
                compose.onNodeWithText("Password for git").performTextInput("unused")
                compose.onNodeWithText("Trust and sign in").performScrollTo().performClick()

                // A new phone key, granted to the one machine.
                compose.onNodeWithText("Add key to sandbox").performScrollTo().performClick()
                compose.waitUntil(60_000) { compose.onAllNodes(hasText("sandbox is ready")).fetchSemanticsNodes().isNotEmpty() }

                // single() fails the test if the flow saved no server or more than one.
                val saved = container.sshServers.servers.value.single()
                // port is the Int from withLocalSshd, so saved.port must also be an Int equal to
                // it for the lists to match.
                assertEquals(listOf("sandbox", "git", "127.0.0.1", port), listOf(saved.label, saved.user, saved.address, saved.port))
                // The pin is stored as the decoded key bytes, not the text line, so the expected
                // value decodes the same base64 field.
                assertArrayEquals(Base64.decode(hostKey.substringAfter(' '), Base64.NO_WRAP), saved.policy.pinnedHostKeyBlob)
                val key = container.keychainStore.keys.value.single()
                assertEquals(key.keyId, saved.keyId)
                // The !! fails the test if the new key has no grant for the paired machine;
                // isPushed then shows the grant reached it.
                assertTrue(key.grantFor(machine.id)!!.isPushed)
                val added = commands(server, "add_ssh_destination").single()
                // The machine receives the host key as its full "ssh-ed25519 ..." line, while the
                // phone key travels as its base64 public bytes.
                assertEquals(listOf("sandbox", "127.0.0.1", port, "git", hostKey, key.pubkeyB64),
                    listOf(added.getString("label"), added.getString("host"), added.getInt("port"), added.getString("user"),
                        added.getString("host_public_key"), added.getJSONObject("key_public_material").getString("bytes_b64")))

                // Removing it from the Keys tab tells the machine too.
                compose.onNodeWithText("Done").performScrollTo().performClick()
                // The saved server is listed on the Keys tab as user@label.
                compose.onNodeWithText("git@sandbox").performScrollTo().performClick()
                compose.onNodeWithText("Remove").performClick()
                // The app's list and the server's destinations are checked only once a remove
                // command has been recorded.
                compose.waitUntil(60_000) { commands(server, "remove_ssh_destination").isNotEmpty() }
                assertEquals(emptyList<Any>(), container.sshServers.servers.value)
                assertEquals("[]", server.recorded("ssh_destinations"))
            }
        }
        server.stop()
    }

    @Test
    fun serverAddedByHandKeepsHostPortUserAndHostKeyInTheirPlaces() {
        // A 32-byte public key holding bytes 0 to 31, base64 without line breaks, so the hand-made
        // server has a key to pick.
        val pubkey = Base64.encodeToString(ByteArray(32) { it.toByte() }, Base64.NO_WRAP)
        container.keychainStore.upsert(KeychainKey("k1", "Laptop key", KeyBackend.SOFTWARE, pubkey, "2025-01-01T00:00:00Z", false, emptyList()))
        // A host key line built from 32 bytes of 7 with comment root@build; the saved pin must be
        // its decoded second field.
        val hostKey = openSshEd25519PublicKey(Base64.encodeToString(ByteArray(32) { 7 }, Base64.NO_WRAP), "root@build")
        openAddServer().use {
            compose.onNodeWithText("Add the key by hand").performScrollTo().performClick()
            compose.onNodeWithText("Hostname or IP").performTextInput("build.example.com")
            compose.onNodeWithText("Port").performTextInput("2222")
            compose.onNodeWithText("Sign in as").performTextInput("deploy")
            compose.onNodeWithText("Server host key").performScrollTo().performTextInput(hostKey)
            compose.onNodeWithText("Save server").performScrollTo().performClick()

            val saved = container.sshServers.servers.value.single()
            // No label is typed, so the label is expected to equal the hostname; "2222" is
            // expected back as the Int 2222, and the key as k1, the only key seeded.
            assertEquals(listOf("build.example.com", "deploy", "build.example.com", 2222, "k1"),
                listOf(saved.label, saved.user, saved.address, saved.port, saved.keyId))
            assertArrayEquals(Base64.decode(hostKey.split(' ')[1], Base64.NO_WRAP), saved.policy.pinnedHostKeyBlob)
        }
    }
}

/**
 * Runs [block] while Debian's sshd listens on 127.0.0.1 with a fresh Ed25519 host key; it gets the
 * port and the host key's "ssh-ed25519 AAAA..." line.
 */
private fun withLocalSshd(block: (port: Int, hostKey: String) -> Unit) {
    // Host key, config and log share one temporary directory, which the finally block deletes.
    val dir = Files.createTempDirectory("sshd").toFile()
    val key = File(dir, "host_ed25519")
    // -N "" gives the host key an empty passphrase so sshd can read it unattended; ssh-keygen also
    // writes the public half as host_ed25519.pub, read below.
    check(ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", key.path).start().waitFor() == 0)
    // The config names only this host key, listens on loopback alone, writes no pid file and turns
    // PAM off.
    val config = File(dir, "sshd_config").apply { writeText("HostKey $key\nListenAddress 127.0.0.1\nPidFile none\nUsePAM no\n") }
    // Binding port 0 makes the OS choose a free port; the socket is closed at once so sshd can
    // bind that port.
    val port = ServerSocket(0).use { it.localPort }
    // Run as root, sshd wants its privilege separation directory, which only the service's start makes.
    File("/run/sshd").mkdirs()
    // -D keeps sshd in the foreground, so this Process is the daemon itself, and -e sends its
    // messages to stderr, merged here into the log file.
    val sshd = ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.path, "-p", "$port")
        .redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
    try {
        var tries = 0
        // Polls with a plain TCP connect every 100 ms; as soon as one connect succeeds, sshd is
        // taken to be accepting.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            // Fails with sshd's log as the message if sshd has exited or the hundredth try is
            // reached, roughly ten seconds after start.
            check(sshd.isAlive && ++tries < 100) { File(dir, "log").readText() }
            Thread.sleep(100)
        }
        // The .pub line reads "ssh-ed25519 <base64> <comment>"; keeping the first two fields drops
        // the comment and the trailing newline.
        block(port, File(dir, "host_ed25519.pub").readText().split(' ').take(2).joinToString(" "))
    } finally {
        sshd.destroy()
        // Waits for the process to end so that it is gone before its directory is deleted.
        sshd.waitFor()
        dir.deleteRecursively()
    }
}
