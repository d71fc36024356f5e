/*
 * STAND-IN for the servers the app talks to that cannot be had here: the signing daemon on a
 * paired machine, the reflector/relay, an ntfy server, the sign-in issuer (OAuth device flow) and
 * the feedback endpoint. One JDK-only program on 127.0.0.1, written from the app's own callers
 * (DaemonRepository, ReflectorClient, RelayInboxClient, DeviceCommandClient, SigningKeyRepository,
 * PushAddressRegistrar, PairingViewModel, InventAuthClient, FeedbackClient) and from the wire
 * formats at the top of the core stand-in, stubs/core/signet_mobile_core.c, which it shares.
 *
 *   java stubs/server/signet/stub/SignetStubServer.java [--port 8787] [--state-dir DIR] [--name NAME]
 *
 * Tests use it in-process: SignetStubServer.start(0, null), then pair(..), addRequest(..),
 * recorded(..), decideSignIn(..), stop().
 *
 * ---- What it serves (U = http://127.0.0.1:<port>) ----
 * Daemon (base_url U):
 *   GET  /v1/enroll/offer?selector=SEL          pairing offer (core header: Offer)
 *   POST /v1/enroll                             enrolment, -> {"device_id","connection_name"}
 *   GET  /v1/pending                            device-signed; -> {"pending":[..],"server_time"}
 *   POST /v1/requests/{id}/decision             the callback_url of every request
 *   GET|POST /v1/devices/{id}/keys, POST /v1/devices/{id}/keys/{key_id}/revoke
 *   POST /v1/devices/{id}/command               body = signed device-command statement
 *   POST /v1/devices/{id}/push-address, POST /v1/devices/{id}/push-address/{address_id}/revoke
 * Reflector/relay (reflector_url U):
 *   GET  /v1/relay/pending?route=R              200 envelope bytes, 204 nothing there
 *   POST /v1/relay/decision?route=R             sealed decision, device command or enrolment
 *   GET  /v2/channels/{id}/messages, POST /v2/channels/{id}/ack, PUT|DELETE /v2/channels/{id}/subscription
 * ntfy (ntfy_server U/ntfy): GET /ntfy/{topic}/json (stream; ?poll=1, ?since=all|<unix>|<id>),
 *   POST|PUT /ntfy/{topic} publishes the body.
 * Sign-in (issuer U/sso): POST /sso/device_authorization, POST /sso/token (device_code and
 *   refresh_token grants). Feedback (endpoint U/feedback): POST /feedback -> 201 {"id"}.
 * Tester: POST /stub/pair[?mode=reflector] -> {"invite","enroll"}; POST /stub/requests (JSON below)
 *   -> {"request_id"}; POST /stub/requests/{id}/cancel; POST /stub/signin/approve|decline
 *   [{"user_code","email","name"}]; GET /stub/{decisions|commands|feedback|wakes|devices|requests|
 *   grants|signin} -> what was recorded, as a JSON array. With --state-dir the whole state is kept
 *   in DIR/state.json and each decision/command/feedback/wake is also appended to DIR/<what>.jsonl.
 *
 * ---- This daemon's own choices (the phone never derives them) ----
 * A request: {"category","title","body","intent":{},"context":{},"required_key_ref":{},
 *   "sign_payload":{},"expires_in":seconds (300),"device_id" (else every device paired now),
 *   "canonical":bool (true)}. It gets a random challenge, expires_at = UTC seconds "...Z" (the
 *   exact string the device signs after the body), content_hash = hex(H(LP("signet-content",
 *   request_id, category, title, body, intent, context, required_key_ref, sign_payload, challenge,
 *   expires_at))) over the JSON texts as sent, and per device hmac_token = hex(HMAC(daemon secret,
 *   LP("signet-callback", request_id, device_id))) and route = hex(H(LP("signet-route-request",
 *   device_id, request_id))). Each device's envelope waits on the reflector at its route and in its
 *   relay channel as {"route","request":b64,"expires"}; a decision or cancel replaces it with a
 *   receipt ({"type":"receipt",..,"decision_hash":hex(H(body)),"status":"approved|denied|rejected"})
 *   or a cancel. New envelopes wake: ntfy {"signet_wake":1,"route_hex"} on the daemon's topic and on
 *   every registered ntfy address served here; FCM addresses and channel subscriptions are
 *   recorded in /stub/wakes ({"route":b64url} and {"channel":id}) for the Firebase stand-in.
 * A device command's result {"type":"command_result",..} is signed (direct reply) or, relayed,
 *   sealed to the device and put on the reflector at hex(H(LP("signet-route-device-command-result",
 *   device_id, command_id))) and in the device's relay channel under that route.
 */
package signet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SignetStubServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] LOGS = {"decisions", "commands", "feedback", "wakes"};

    private final HttpServer http;
    private final Path stateDir;
    private final String url;
    private final Map<String, Object> state;
    private final Map<String, List<BlockingQueue<Map<String, Object>>>> ntfySubscribers = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> ntfyCache = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = 8787;
        Path dir = null;
        String name = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--state-dir" -> dir = Path.of(args[i + 1]);
                case "--name" -> name = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        SignetStubServer server = start(port, dir);
        if (name != null) synchronized (server) { server.state.put("name", name); server.save(); }
        Map<String, String> links = server.pair(false);
        System.out.println("Signet stand-in server on " + server.url());
        System.out.println("pair (short): " + links.get("invite"));
        System.out.println("pair (full):  " + links.get("enroll"));
        System.out.println("add a request: curl -s -X POST " + server.url()
            + "/stub/requests -d '{\"category\":\"Git\",\"title\":\"Sign commit\",\"body\":\"main\"}'");
        Thread.currentThread().join();
    }

    // ---- test API (the same as the tester paths) ----

    /** Starts on 127.0.0.1:port (0 = a free port); stateDir null keeps everything in memory. */
    public static SignetStubServer start(int port, Path stateDir) throws IOException {
        return new SignetStubServer(port, stateDir);
    }

    public String url() { return url; }
    public String ntfyServer() { return url + "/ntfy"; }
    public String issuer() { return url + "/sso"; }
    public String feedbackEndpoint() { return url + "/feedback"; }
    public void stop() { http.stop(0); }

    /** A new pairing secret as {"invite": signet://invite?.., "enroll": signet://enroll?..}. */
    public synchronized Map<String, String> pair(boolean viaReflector) {
        String secret = b64url(random(32));
        Map<String, Object> invite = map("secret", secret, "selector", selector(secret),
            "mode", viaReflector ? "reflector" : "direct", "used", false);
        list(state, "invites").add(invite);
        save();
        Map<String, Object> id = obj(state.get("identity"));
        Map<String, String> links = new LinkedHashMap<>();
        links.put("invite", "signet://invite?endpoint=" + pct(url) + "&secret=" + pct(secret));
        links.put("enroll", "signet://enroll?secret=" + pct(secret) + "&base_url=" + (viaReflector ? "" : pct(url))
            + "&reflector_url=" + (viaReflector ? pct(url) : "") + "&daemon_ed25519=" + pct(str(id, "ed25519_public"))
            + "&daemon_x25519=" + pct(str(id, "x25519_public")) + "&ntfy_server=" + pct(ntfyServer())
            + "&ntfy_topic=" + pct(str(state, "ntfy_topic")) + "&name=" + pct(str(state, "name")));
        return links;
    }

    /** Adds a pending request (the tester JSON above) and returns its request_id. */
    public synchronized String addRequest(String requestJson) {
        Map<String, Object> in = obj(parse(requestJson));
        String id = UUID.randomUUID().toString();
        long expiresIn = in.get("expires_in") instanceof Number n ? n.longValue() : 300;
        Map<String, Object> r = map("request_id", id, "category", str(in, "category"), "title", str(in, "title"),
            "body", str(in, "body"));
        for (String k : new String[] {"intent", "context", "required_key_ref", "sign_payload"}) {
            if (in.get(k) instanceof Map) r.put(k, in.get(k));
        }
        r.put("challenge", hex(random(16)));
        r.put("expires_at", Instant.ofEpochSecond(Instant.now().getEpochSecond() + expiresIn).toString());
        r.put("canonical", !Boolean.FALSE.equals(in.get("canonical")));
        r.put("content_hash", hex(sha256(lp("signet-content", id, str(r, "category"), str(r, "title"),
            str(r, "body"), jsonOrEmpty(r.get("intent")), jsonOrEmpty(r.get("context")),
            jsonOrEmpty(r.get("required_key_ref")), jsonOrEmpty(r.get("sign_payload")), str(r, "challenge"),
            str(r, "expires_at")))));
        List<Object> targets = new ArrayList<>();
        for (Object o : list(state, "devices")) {
            String deviceId = str(obj(o), "device_id");
            if (str(in, "device_id").isEmpty() || str(in, "device_id").equals(deviceId)) targets.add(deviceId);
        }
        r.put("device_ids", targets);
        r.put("state", "pending");
        list(state, "requests").add(r);
        for (Map<String, Object> d : devicesFor(r)) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("type", "request");
            payload.putAll(itemFor(r, d));
            deliver(d, requestRoute(d, r), "request", payload, str(r, "expires_at"));
        }
        save();
        return id;
    }

    public synchronized void cancelRequest(String requestId) {
        Map<String, Object> r = request(requestId);
        if (r == null || !"pending".equals(r.get("state"))) throw new HttpError(404, "no pending request " + requestId);
        r.put("state", "cancelled");
        for (Map<String, Object> d : devicesFor(r)) {
            deliver(d, requestRoute(d, r), "cancel", map("type", "cancel", "request_id", requestId), str(r, "expires_at"));
        }
        save();
    }

    /** Approves (or declines) the sign-in code userCode, or the newest pending one when null. */
    public synchronized String decideSignIn(String userCode, boolean approve, String email, String name) {
        Map<String, Object> code = null;
        for (Object o : list(state, "signin")) {
            Map<String, Object> c = obj(o);
            if ("pending".equals(c.get("state")) && (userCode == null || userCode.equals(c.get("user_code")))) code = c;
        }
        if (code == null) throw new HttpError(404, "no pending sign-in code");
        code.put("state", approve ? "approved" : "denied");
        code.put("email", email == null ? "tester@example.com" : email);
        code.put("name", name == null ? "Stub Tester" : name);
        save();
        return str(code, "user_code");
    }

    /** What was recorded, as a JSON array: decisions, commands, feedback, wakes, devices, requests, grants, signin. */
    public synchronized String recorded(String what) {
        if (!state.containsKey(what) || !(state.get(what) instanceof List)) throw new HttpError(404, "nothing called " + what);
        return json(state.get(what));
    }

    // ---- set-up and state ----

    private SignetStubServer(int port, Path stateDir) throws IOException {
        this.stateDir = stateDir;
        Path file = stateDir == null ? null : stateDir.resolve("state.json");
        if (file != null && Files.exists(file)) {
            state = obj(parse(Files.readString(file)));
        } else {
            state = new LinkedHashMap<>();
            KeyPair ed = generate("Ed25519"), x = generate("X25519");
            state.put("identity", map("ed25519_private", b64(tail(ed.getPrivate().getEncoded())),
                "ed25519_public", b64(tail(ed.getPublic().getEncoded())),
                "x25519_private", b64(tail(x.getPrivate().getEncoded())),
                "x25519_public", b64(tail(x.getPublic().getEncoded())), "secret", b64(random(32))));
            state.put("name", "Stub machine");
            state.put("ntfy_topic", "signet-" + hex(random(8)));
            for (String k : new String[] {"invites", "devices", "requests", "grants", "ssh_destinations",
                "decisions", "commands", "feedback", "wakes", "signin", "seen_commands"}) {
                state.put(k, new ArrayList<>());
            }
            state.put("relay", new LinkedHashMap<>());
            state.put("channels", new LinkedHashMap<>());
        }
        if (stateDir != null) Files.createDirectories(stateDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "signet-stub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        save();
    }

    private synchronized void save() {
        if (stateDir == null) return;
        try {
            Path tmp = stateDir.resolve("state.json.tmp");
            Files.writeString(tmp, json(state));
            Files.move(tmp, stateDir.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a record to one of the logs and, with a state dir, to DIR/<log>.jsonl. */
    private void record(String log, Map<String, Object> entry) {
        entry.put("at", Instant.now().toString());
        list(state, log).add(entry);
        if (stateDir == null) return;
        try {
            Files.writeString(stateDir.resolve(log + ".jsonl"), json(entry) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> device(String id) {
        for (Object o : list(state, "devices")) if (id.equals(obj(o).get("device_id"))) return obj(o);
        return null;
    }

    private Map<String, Object> request(String id) {
        for (Object o : list(state, "requests")) if (id.equals(obj(o).get("request_id"))) return obj(o);
        return null;
    }

    private List<Map<String, Object>> devicesFor(Map<String, Object> r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(r, "device_ids")) out.add(device((String) id));
        return out;
    }

    // ---- HTTP ----

    static final class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private record Reply(int code, String type, byte[] body) {}

    private static Reply reply(int code, Object value) { return new Reply(code, "application/json", utf8(json(value))); }

    private static Reply ok(Object value) { return reply(200, value); }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String[] p = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(ex, ex.getRequestMethod(), p, query, body);
            if (reply == null) return; // a stream that answered itself
        } catch (HttpError e) {
            reply = reply(e.code, map("error", e.getMessage()));
        } catch (RuntimeException e) {
            reply = reply(400, map("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.code() == 204 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            if (reply.code() != 204) out.write(reply.body());
        }
    }

    private static boolean is(String[] p, String... shape) {
        if (p.length != shape.length) return false;
        for (int i = 0; i < p.length; i++) if (!shape[i].equals("*") && !shape[i].equals(p[i])) return false;
        return true;
    }

    private Reply route(HttpExchange ex, String method, String[] p, Map<String, String> q, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && is(p, "v1", "enroll", "offer")) return offerDirect(q.getOrDefault("selector", ""));
        if (post && is(p, "v1", "enroll")) return ok(enroll(obj(parse(text))));
        if (get && is(p, "v1", "pending")) return pending(ex);
        if (post && is(p, "v1", "requests", "*", "decision")) return callback(ex, p[2], body);
        if (get && is(p, "v1", "devices", "*", "keys")) return listKeys(ex, p[2]);
        if (post && is(p, "v1", "devices", "*", "keys")) return registerKey(p[2], obj(parse(text)));
        if (post && is(p, "v1", "devices", "*", "keys", "*", "revoke")) return revokeKey(p[2], p[4], obj(parse(text)));
        if (post && is(p, "v1", "devices", "*", "command")) return directCommand(p[2], body);
        if (post && is(p, "v1", "devices", "*", "push-address")) return registerPushAddress(p[2], obj(parse(text)));
        if (post && is(p, "v1", "devices", "*", "push-address", "*", "revoke")) {
            return revokePushAddress(p[2], p[4], obj(parse(text)));
        }
        if (get && is(p, "v1", "relay", "pending")) return relayPending(q.getOrDefault("route", ""));
        if (post && is(p, "v1", "relay", "decision")) return relayPost(q.getOrDefault("route", ""), body);
        if (is(p, "v2", "channels", "*", "*")) return channel(ex, method, p[2], p[3], text);
        if (get && is(p, "ntfy", "*", "json")) return ntfySubscribe(ex, p[1], q);
        if ((post || method.equals("PUT")) && is(p, "ntfy", "*")) return ok(ntfyPublish(p[1], text));
        if (post && is(p, "sso", "device_authorization")) return deviceAuthorization();
        if (post && is(p, "sso", "token")) return token(form(text));
        if (post && is(p, "feedback")) return feedback(ex, text);
        if (p.length >= 2 && p[0].equals("stub")) return tester(method, p, q, text);
        throw new HttpError(404, "no such path " + method + " /" + String.join("/", p));
    }

    private Reply tester(String method, String[] p, Map<String, String> q, String text) {
        Map<String, Object> in = text.isBlank() ? new LinkedHashMap<>() : obj(parse(text));
        if (method.equals("GET") && p.length == 2) return new Reply(200, "application/json", utf8(recorded(p[1])));
        if (is(p, "stub", "pair")) return ok(pair("reflector".equals(q.get("mode"))));
        if (is(p, "stub", "requests")) return ok(map("request_id", addRequest(text)));
        if (is(p, "stub", "requests", "*", "cancel")) { cancelRequest(p[2]); return ok(map("cancelled", p[2])); }
        if (is(p, "stub", "signin", "approve") || is(p, "stub", "signin", "decline")) {
            String code = decideSignIn(in.get("user_code") instanceof String s ? s : null, p[2].equals("approve"),
                in.get("email") instanceof String s ? s : null, in.get("name") instanceof String s ? s : null);
            return ok(map("user_code", code, "state", p[2].equals("approve") ? "approved" : "denied"));
        }
        throw new HttpError(404, "no such tester path");
    }

    // ---- daemon: pairing ----

    private Map<String, Object> invite(String selector) {
        for (Object o : list(state, "invites")) if (selector.equals(obj(o).get("selector"))) return obj(o);
        return null;
    }

    private synchronized byte[] offerJson(String secret) {
        Map<String, Object> id = obj(state.get("identity"));
        String[] v = {str(id, "ed25519_public"), str(id, "x25519_public"), str(state, "name"), ntfyServer(),
            str(state, "ntfy_topic")};
        byte[] mac = hmac(enrollKey(secret), lp("signet-offer", selector(secret), v[0], v[1], v[2], v[3], v[4]));
        return json(map("daemon_ed25519_pubkey_b64", v[0], "daemon_x25519_pubkey_b64", v[1], "connection_name", v[2],
            "ntfy_server", v[3], "ntfy_topic", v[4], "mac", b64(mac))).getBytes(StandardCharsets.UTF_8);
    }

    private synchronized Reply offerDirect(String selector) {
        Map<String, Object> inv = invite(selector);
        // An invitation made for the reflector is not offered directly, as a daemon out of reach would not be.
        if (inv == null || Boolean.TRUE.equals(inv.get("used")) || "reflector".equals(inv.get("mode"))) {
            throw new HttpError(404, "no open pairing offer for this selector");
        }
        return new Reply(200, "application/json", offerJson(str(inv, "secret")));
    }

    /** Checks the tag against the invitation's secret and remembers the device. */
    private synchronized Map<String, Object> enroll(Map<String, Object> in) {
        Map<String, Object> inv = invite(str(in, "selector"));
        if (inv == null) throw new HttpError(404, "unknown enrollment selector");
        if (Boolean.TRUE.equals(inv.get("used"))) throw new HttpError(409, "this invitation was already used");
        byte[] ed = unb64(str(in, "ed25519_pubkey_b64")), x = unb64(str(in, "x25519_pubkey_b64"));
        String approval = str(in, "approval_p256_pubkey_b64");
        byte[] daemon = unb64(str(obj(state.get("identity")), "ed25519_public"));
        byte[] expected = hmac(enrollKey(str(inv, "secret")), approval.isEmpty()
            ? lp("signet-enroll-tag", ed, x, daemon) : lp("signet-enroll-tag", ed, x, daemon, unb64(approval)));
        if (ed.length != 32 || x.length != 32 || !MessageDigest.isEqual(expected, unb64(str(in, "tag")))) {
            throw new HttpError(401, "enrollment tag does not match the invitation");
        }
        inv.put("used", true);
        String deviceId = UUID.randomUUID().toString();
        Map<String, Object> d = map("device_id", deviceId, "name", str(in, "device_name"), "ed25519", b64(ed),
            "x25519", b64(x), "approval_p256", approval, "enrolled_at", Instant.now().toString(),
            "via", inv.get("mode"), "keys", new ArrayList<>(), "push_addresses", new ArrayList<>());
        list(state, "devices").add(d);
        byte[] z = x25519(unb64(str(obj(state.get("identity")), "x25519_private")), x);
        obj(state.get("channels")).put(hex(sha256(lp("signet-relay-channel", z))),
            map("bearer", hex(sha256(lp("signet-relay-bearer", z))), "device_id", deviceId,
                "entries", new ArrayList<>(), "subscription", null));
        save();
        return map("device_id", deviceId, "connection_name", str(state, "name"));
    }

    private void relayEnroll(Map<String, Object> inv, byte[] sealed) {
        Map<String, Object> in = obj(parse(new String(unseal(sealed), StandardCharsets.UTF_8)));
        Map<String, Object> reply;
        try {
            reply = map("type", "enrolled");
            reply.putAll(enroll(in));
        } catch (HttpError e) {
            reply = map("type", "error", "message", e.getMessage());
        }
        byte[] deviceX = unb64(str(in, "x25519_pubkey_b64"));
        obj(state.get("relay")).put(routeHex("signet-route-enroll-reply", str(inv, "selector")),
            b64(seal(deviceX, signedPayload(reply))));
    }

    // ---- daemon: requests and decisions ----

    private String requestRoute(Map<String, Object> d, Map<String, Object> r) {
        return hex(sha256(lp("signet-route-request", str(d, "device_id"), str(r, "request_id"))));
    }

    private String hmacToken(Map<String, Object> r, String deviceId) {
        return hex(hmac(unb64(str(obj(state.get("identity")), "secret")), lp("signet-callback", str(r, "request_id"), deviceId)));
    }

    /** A request as one device sees it (the pending list item and the envelope payload). */
    private Map<String, Object> itemFor(Map<String, Object> r, Map<String, Object> d) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String k : new String[] {"request_id", "category", "title", "body", "intent", "context",
            "required_key_ref", "sign_payload", "challenge", "expires_at"}) {
            if (r.containsKey(k)) item.put(k, r.get(k));
        }
        item.put("callback_url", url + "/v1/requests/" + str(r, "request_id") + "/decision");
        item.put("hmac_token", hmacToken(r, str(d, "device_id")));
        item.put("content_hash", r.get("content_hash"));
        item.put("canonical", r.get("canonical"));
        return item;
    }

    /** Puts a daemon envelope for a device on the reflector and in its channel, and wakes it. */
    private void deliver(Map<String, Object> d, String route, String slot, Map<String, Object> payload, String expiresAt) {
        String envelope = b64(seal(unb64(str(d, "x25519")), signedPayload(payload)));
        obj(state.get("relay")).put(route, envelope);
        Map<String, Object> ch = channelOf(d);
        Map<String, Object> entry = null;
        for (Object o : list(ch, "entries")) if (route.equals(obj(o).get("route"))) entry = obj(o);
        if (entry == null) {
            entry = map("route", route, "expires", Instant.parse(expiresAt).getEpochSecond());
            list(ch, "entries").add(entry);
        }
        if (slot.equals("receipt")) {
            entry.remove("request");
            entry.put("receipts", map(str(d, "device_id"), envelope));
        } else {
            if (slot.equals("cancel")) entry.remove("request");
            entry.put(slot, envelope);
        }
        wake(d, route, ch);
    }

    private void wake(Map<String, Object> d, String route, Map<String, Object> ch) {
        Set<String> topics = new LinkedHashSet<>();
        topics.add(str(state, "ntfy_topic"));
        for (Object o : list(d, "push_addresses")) {
            Map<String, Object> a = obj(o);
            if (Boolean.TRUE.equals(a.get("revoked"))) continue;
            Map<String, Object> addr = obj(parse(str(a, "address_json")));
            if ("ntfy".equals(a.get("kind")) && str(addr, "base_url").replaceAll("/+$", "").equals(ntfyServer())) {
                topics.add(str(addr, "topic"));
            } else if ("fcm".equals(a.get("kind"))) {
                record("wakes", map("kind", "fcm", "token", str(addr, "token"), "data",
                    map("route", Base64.getUrlEncoder().withoutPadding().encodeToString(unhex(route)))));
            } else {
                record("wakes", map("kind", a.get("kind"), "address", addr, "data", map("route_hex", route)));
            }
        }
        String message = json(map("signet_wake", 1, "route_hex", route));
        for (String topic : topics) {
            ntfyPublish(topic, message);
            record("wakes", map("kind", "ntfy", "topic", topic, "message", message));
        }
        if (ch.get("subscription") instanceof Map<?, ?> sub) {
            record("wakes", map("kind", "fcm", "fid", sub.get("fid"), "data", map("channel", channelIdOf(d))));
        }
    }

    private synchronized Reply pending(HttpExchange ex) {
        String deviceId = header(ex, "X-Signet-Device-Id"), ts = header(ex, "X-Signet-Timestamp");
        Map<String, Object> d = device(deviceId);
        if (d == null) throw new HttpError(401, "unknown device");
        byte[] digest = sha256(concat(utf8("GET /v1/pending"), uuidBytes(deviceId), utf8(ts)));
        if (!verifyEd25519(unb64(str(d, "ed25519")), digest, unhex(header(ex, "X-Signet-Device-Sig")))) {
            throw new HttpError(401, "device signature does not verify");
        }
        List<Object> out = new ArrayList<>();
        for (Object o : list(state, "requests")) {
            Map<String, Object> r = obj(o);
            if ("pending".equals(r.get("state")) && !expired(r) && devicesFor(r).contains(d)) out.add(itemFor(r, d));
        }
        return ok(map("pending", out, "server_time", Instant.ofEpochSecond(Instant.now().getEpochSecond()).toString()));
    }

    private static boolean expired(Map<String, Object> r) {
        return Instant.parse(str(r, "expires_at")).isBefore(Instant.now());
    }

    private synchronized Reply callback(HttpExchange ex, String requestId, byte[] body) {
        String deviceId = header(ex, "X-Signet-Device-Id");
        Map<String, Object> r = request(requestId);
        Map<String, Object> entry = map("request_id", requestId, "device_id", deviceId, "via", "callback");
        try {
            if (r == null) throw new HttpError(404, "unknown request");
            Map<String, Object> d = device(deviceId);
            if (d == null) throw new HttpError(401, "unknown device");
            if (!("Bearer " + hmacToken(r, deviceId)).equals(header(ex, "Authorization"))) {
                throw new HttpError(401, "callback token does not match");
            }
            decide(r, d, body, unhex(header(ex, "X-Signet-Device-Sig")), entry);
            return ok(map("status", entry.get("status")));
        } catch (HttpError e) {
            entry.put("status", "rejected");
            entry.put("error", e.getMessage());
            record("decisions", entry);
            save();
            throw e;
        }
    }

    /** A sealed decision from the reflector: {"request_id","device_id","sig","body"}. */
    private void relayDecision(Map<String, Object> r, byte[] sealed) {
        Map<String, Object> env = obj(parse(new String(unseal(sealed), StandardCharsets.UTF_8)));
        Map<String, Object> entry = map("request_id", str(r, "request_id"), "device_id", str(env, "device_id"),
            "via", "reflector");
        Map<String, Object> d = device(str(env, "device_id"));
        try {
            if (d == null) throw new HttpError(401, "unknown device");
            if (!str(r, "request_id").equals(str(env, "request_id"))) throw new HttpError(400, "envelope names another request");
            decide(r, d, unb64(str(env, "body")), unhex(str(env, "sig")), entry);
        } catch (HttpError e) {
            entry.put("status", "rejected");
            entry.put("error", e.getMessage());
            record("decisions", entry);
            if (d != null && e.code != 410) {
                deliver(d, requestRoute(d, r), "receipt", receipt(r, d, unb64(str(env, "body")), "rejected"),
                    str(r, "expires_at"));
            }
        }
    }

    private Map<String, Object> receipt(Map<String, Object> r, Map<String, Object> d, byte[] body, String status) {
        return map("type", "receipt", "request_id", str(r, "request_id"), "device_id", str(d, "device_id"),
            "decision_hash", hex(sha256(body)), "status", status);
    }

    /** Checks one decision body as the daemon would, then records and resolves the request. */
    private void decide(Map<String, Object> r, Map<String, Object> d, byte[] body, byte[] deviceSig, Map<String, Object> entry) {
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, Object> b = obj(parse(text));
        entry.put("body", b);
        if (!"pending".equals(r.get("state")) || expired(r)) {
            throw new HttpError(410, "request is " + ("pending".equals(r.get("state")) ? "expired" : r.get("state")));
        }
        byte[] deviceKey = unb64(str(d, "ed25519"));
        if (!verifyEd25519(deviceKey, sha256(concat(body, utf8(str(r, "expires_at")))), deviceSig)) {
            throw new HttpError(401, "device signature over body || expires_at does not verify");
        }
        if (!str(r, "request_id").equals(b.get("request_id"))) throw new HttpError(400, "body names another request");
        if (!str(r, "challenge").equals(b.get("challenge_echo"))) throw new HttpError(400, "challenge_echo does not match");
        String hash = str(b, "content_hash");
        if (!hash.isEmpty() && !hash.equals(r.get("content_hash"))) throw new HttpError(400, "content_hash does not match");
        boolean approved = Boolean.TRUE.equals(b.get("approved"));
        String signatureJson = raw(text, "signature");
        if (approved && r.get("sign_payload") instanceof Map<?, ?> payload) {
            if (signatureJson == null) throw new HttpError(400, "an approval of a sign request needs the signature");
            Map<String, Object> sig = obj(parse(signatureJson));
            Object ref = r.get("required_key_ref") instanceof Map<?, ?> m ? m.get("public_key_b64") : null;
            if (ref != null && !ref.equals(sig.get("public_key_b64"))) {
                throw new HttpError(400, "signature made with another key");
            }
            if (!verifyEd25519(unb64(str(sig, "public_key_b64")), unb64(String.valueOf(payload.get("data"))),
                unhex(str(sig, "signature_hex")))) {
                throw new HttpError(400, "returned signature does not verify over sign_payload.data");
            }
            entry.put("signature_verified", true);
        }
        if (b.get("approval_proof") instanceof Map<?, ?> proof) {
            String key = String.valueOf(proof.get("public_key_b64"));
            byte[] signed = lp("signet-approval", str(b, "request_id"), approved ? "1" : "0", str(b, "challenge_echo"),
                hash, signatureJson == null ? "" : signatureJson);
            boolean good;
            if (grantedEd25519Keys(d).contains(key)) {
                // A key granted to the device (a YubiKey's) proves with its Ed25519 signature JSON.
                good = verifyEd25519(unb64(key), signed, unhex(String.valueOf(proof.get("signature_hex"))));
            } else {
                if (!approvalKeys(d).contains(key)) throw new HttpError(401, "approval key is not this device's");
                good = verifyP256(unb64(key), signed, unhex(String.valueOf(proof.get("sig_hex"))));
            }
            if (!good) {
                throw new HttpError(401, "approval proof does not verify");
            }
            entry.put("approval_proof_verified", true);
        }
        if (b.get("statement") instanceof String st) {
            checkStatement(r, d, approved, unb64(st), entry);
        }
        r.put("state", approved ? "approved" : "denied");
        r.put("decided_by", str(d, "device_id"));
        entry.put("status", approved ? "approved" : "denied");
        record("decisions", entry);
        for (Map<String, Object> other : devicesFor(r)) {
            deliver(other, requestRoute(other, r), "receipt", receipt(r, other, body, str(entry, "status")),
                str(r, "expires_at"));
        }
        save();
    }

    private static List<String> grantedEd25519Keys(Map<String, Object> d) {
        List<String> keys = new ArrayList<>();
        for (Object o : list(d, "keys")) {
            Map<String, Object> k = obj(o);
            if ("Ed25519".equals(k.get("algorithm")) && k.get("revoked_at") == null) {
                keys.add(str(obj(k.get("public_material")), "bytes_b64"));
            }
        }
        return keys;
    }

    private static List<String> approvalKeys(Map<String, Object> d) {
        List<String> keys = new ArrayList<>();
        if (!str(d, "approval_p256").isEmpty()) keys.add(str(d, "approval_p256"));
        for (Object o : list(d, "keys")) {
            Map<String, Object> k = obj(o);
            if ("Secp256r1".equals(k.get("algorithm")) && k.get("revoked_at") == null) {
                keys.add(str(obj(k.get("public_material")), "bytes_b64"));
            }
        }
        return keys;
    }

    /** Signed statement = LP(statement, signature); signature over LP("signet-statement", statement). */
    private Map<String, Object> openStatement(byte[] signed, Map<String, Object> d, String approvalKeyIfP256) {
        byte[][] parts = unlp(signed, 2);
        Map<String, Object> s = obj(parse(new String(parts[0], StandardCharsets.UTF_8)));
        if (!str(obj(state.get("identity")), "ed25519_public").equals(s.get("daemon"))) {
            throw new HttpError(400, "statement is for another daemon");
        }
        byte[] message = lp("signet-statement", parts[0]);
        String algo = str(s, "signer_algo"), signer = str(s, "signer");
        boolean good;
        if (algo.equals("ed25519") || s.get("device") != null) {
            String device = s.get("device") != null ? str(s, "device") : signer;
            // A decision or grant may also be signed by a key granted to the device (a YubiKey's).
            boolean granted = s.get("device") == null && grantedEd25519Keys(d).contains(signer);
            if (!device.equals(d.get("ed25519")) && !granted) {
                throw new HttpError(401, "statement signer is not this device");
            }
            good = verifyEd25519(unb64(device), message, parts[1]);
        } else if (algo.equals(approvalKeyIfP256)) {
            if (!approvalKeys(d).contains(signer)) throw new HttpError(401, "statement signer is not this device's approval key");
            good = verifyP256(unb64(signer), message, parts[1]);
        } else {
            throw new HttpError(400, "unknown signer_algo " + algo);
        }
        if (!good) throw new HttpError(401, "statement signature does not verify");
        return s;
    }

    private void checkStatement(Map<String, Object> r, Map<String, Object> d, boolean approved, byte[] signed,
                                Map<String, Object> entry) {
        Map<String, Object> s = openStatement(signed, d, "p256");
        if (!str(r, "content_hash").equals(s.get("content_hash"))) {
            throw new HttpError(400, "statement content_hash does not match");
        }
        if (s.get("expires_at") instanceof Number n && n.longValue() < Instant.now().getEpochSecond()) {
            throw new HttpError(400, "statement has expired");
        }
        if ("decision".equals(s.get("kind"))) {
            if (!Boolean.valueOf(approved).equals(s.get("approved"))) throw new HttpError(400, "statement says otherwise");
        } else if ("grant".equals(s.get("kind")) && approved) {
            Object maxUses = s.get("max_uses") instanceof Number n && n.longValue() > 0 ? n.longValue() : null;
            Map<String, Object> grant = map("digest", hex(sha256(signed)), "summary", str(r, "title"),
                "expires_at", s.get("expires_at"), "uses", 1L, "max_uses", maxUses, "caveats", s.get("caveats"),
                "category", str(r, "category"), "device_id", str(d, "device_id"));
            list(state, "grants").add(grant);
            entry.put("grant", grant.get("digest"));
        } else {
            throw new HttpError(400, "unexpected statement kind " + s.get("kind"));
        }
        entry.put("statement", s);
    }

    // ---- daemon: keys, push addresses, device commands ----

    private Map<String, Object> signedDevice(String deviceId, byte[] message, String sigHex) {
        Map<String, Object> d = device(deviceId);
        if (d == null) throw new HttpError(404, "unknown device");
        if (!verifyEd25519(unb64(str(d, "ed25519")), sha256(message), unhex(sigHex))) {
            throw new HttpError(401, "device signature does not verify");
        }
        return d;
    }

    private synchronized Reply listKeys(HttpExchange ex, String deviceId) {
        String ts = header(ex, "X-Signet-Timestamp");
        Map<String, Object> d = signedDevice(deviceId, concat(utf8("GET /v1/devices/:id/keys"), uuidBytes(deviceId), utf8(ts)),
            header(ex, "X-Signet-Device-Sig"));
        return ok(map("keys", list(d, "keys")));
    }

    private synchronized Reply registerKey(String deviceId, Map<String, Object> in) {
        Map<String, Object> material = obj(in.get("public_material"));
        String materialJson = "{\"kind\":\"Raw\",\"bytes_b64\":\"" + str(material, "bytes_b64") + "\"}";
        byte[] preimage = concat(len8(str(in, "name")), len8("\"" + str(in, "algorithm") + "\""), len8(materialJson),
            len8(str(in, "origin")));
        Map<String, Object> d = signedDevice(deviceId, preimage, str(in, "sig"));
        Map<String, Object> result = addKey(d, str(in, "name"), str(in, "algorithm"), str(material, "bytes_b64"),
            str(in, "origin"));
        if (result.containsKey("duplicate")) throw new HttpError(409, "key already registered as " + result.get("key_id"));
        return ok(result);
    }

    private Map<String, Object> addKey(Map<String, Object> d, String name, String algorithm, String bytesB64, String origin) {
        for (Object o : list(d, "keys")) {
            Map<String, Object> k = obj(o);
            if (k.get("revoked_at") == null && bytesB64.equals(obj(k.get("public_material")).get("bytes_b64"))) {
                return map("key_id", k.get("key_id"), "duplicate", true);
            }
        }
        String keyId = UUID.randomUUID().toString();
        list(d, "keys").add(map("key_id", keyId, "device_id", d.get("device_id"), "name", name, "algorithm", algorithm,
            "public_material", map("kind", "Raw", "bytes_b64", bytesB64), "origin", origin,
            "created_at", Instant.now().toString(), "revoked_at", null));
        save();
        return map("key_id", keyId);
    }

    private synchronized Reply revokeKey(String deviceId, String keyId, Map<String, Object> in) {
        Map<String, Object> d = signedDevice(deviceId, concat(utf8("revoke-signing-key"), uuidBytes(keyId)), str(in, "sig"));
        for (Object o : list(d, "keys")) {
            Map<String, Object> k = obj(o);
            if (keyId.equals(k.get("key_id")) && k.get("revoked_at") == null) {
                k.put("revoked_at", Instant.now().toString());
                save();
                return ok(map("key_id", keyId, "revoked", true));
            }
        }
        throw new HttpError(404, "no active key " + keyId);
    }

    private synchronized Reply registerPushAddress(String deviceId, Map<String, Object> in) {
        String kind = str(in, "kind"), address = str(in, "address_json");
        Map<String, Object> d = signedDevice(deviceId, concat(utf8(kind), utf8(address)), str(in, "sig"));
        obj(parse(address));
        String id = UUID.randomUUID().toString();
        list(d, "push_addresses").add(map("push_address_id", id, "kind", kind, "address_json", address, "revoked", false));
        save();
        return ok(map("push_address_id", id));
    }

    private synchronized Reply revokePushAddress(String deviceId, String addressId, Map<String, Object> in) {
        Map<String, Object> d = signedDevice(deviceId, concat(utf8("revoke-push-address"), uuidBytes(addressId)), str(in, "sig"));
        for (Object o : list(d, "push_addresses")) {
            if (addressId.equals(obj(o).get("push_address_id"))) {
                obj(o).put("revoked", true);
                save();
                return ok(map("push_address_id", addressId, "revoked", true));
            }
        }
        throw new HttpError(404, "no push address " + addressId);
    }

    private synchronized Reply directCommand(String deviceId, byte[] signedStatement) {
        Map<String, Object> d = device(deviceId);
        if (d == null) throw new HttpError(404, "unknown device");
        Map<String, Object> result = command(d, signedStatement, "direct");
        if (result == null) throw new HttpError(401, "device command statement rejected");
        return new Reply(200, "application/octet-stream", signedPayload(result));
    }

    private void relayCommand(Map<String, Object> d, byte[] sealed) {
        Map<String, Object> env = obj(parse(new String(unseal(sealed), StandardCharsets.UTF_8)));
        if (!str(d, "device_id").equals(env.get("device_id"))) throw new HttpError(400, "envelope names another device");
        Map<String, Object> result = command(d, unb64(str(env, "statement")), "reflector");
        if (result == null) return;
        String route = hex(sha256(lp("signet-route-device-command-result", str(d, "device_id"), str(result, "command_id"))));
        deliver(d, route, "request", result, Instant.ofEpochSecond(Instant.now().getEpochSecond() + 300).toString());
    }

    /** Verifies a signed device-command statement, runs it and records it; null when rejected. */
    private Map<String, Object> command(Map<String, Object> d, byte[] signedStatement, String via) {
        Map<String, Object> entry = map("device_id", str(d, "device_id"), "via", via);
        Map<String, Object> s;
        try {
            s = openStatement(signedStatement, d, null);
            if (!"device_command".equals(s.get("kind"))) throw new HttpError(400, "not a device command");
            if (list(state, "seen_commands").contains(s.get("request_id"))) throw new HttpError(409, "command replayed");
        } catch (HttpError | IllegalArgumentException e) {
            entry.put("status", "rejected");
            entry.put("error", e.getMessage());
            record("commands", entry);
            save();
            return null;
        }
        list(state, "seen_commands").add(s.get("request_id"));
        Map<String, Object> cmd = obj(s.get("command"));
        Map<String, Object> data = new LinkedHashMap<>();
        String message = run(d, cmd, data);
        boolean ok = message == null;
        entry.put("command_id", s.get("request_id"));
        entry.put("command", cmd);
        entry.put("ok", ok);
        entry.put("message", ok ? "done" : message);
        entry.put("data", data);
        record("commands", entry);
        save();
        return map("type", "command_result", "command_id", s.get("request_id"), "device_id", str(d, "device_id"),
            "ok", ok, "message", ok ? "done" : message, "data", data);
    }

    /** Runs one command; null when done, else the reason it was not. */
    private String run(Map<String, Object> d, Map<String, Object> cmd, Map<String, Object> data) {
        switch (str(cmd, "kind")) {
            case "list_grants" -> {
                List<Object> grants = new ArrayList<>();
                for (Object o : list(state, "grants")) {
                    Map<String, Object> g = obj(o);
                    if (!(g.get("expires_at") instanceof Number n) || n.longValue() > Instant.now().getEpochSecond()) {
                        grants.add(g);
                    }
                }
                data.put("grants", grants);
                return null;
            }
            case "revoke_grant" -> {
                boolean removed = list(state, "grants").removeIf(o -> str(cmd, "grant").equals(obj(o).get("digest")));
                return removed ? null : "no such grant";
            }
            case "register_signing_key" -> {
                Map<String, Object> result = addKey(d, str(cmd, "name"), str(cmd, "algorithm"),
                    str(obj(cmd.get("public_material")), "bytes_b64"), str(cmd, "origin"));
                data.put("key_id", result.get("key_id"));
                return null;
            }
            case "revoke_signing_key" -> {
                String bytes = str(obj(cmd.get("public_material")), "bytes_b64");
                for (Object o : list(d, "keys")) {
                    Map<String, Object> k = obj(o);
                    if (k.get("revoked_at") == null && bytes.equals(obj(k.get("public_material")).get("bytes_b64"))) {
                        k.put("revoked_at", Instant.now().toString());
                        data.put("key_id", k.get("key_id"));
                        return null;
                    }
                }
                return "no such key";
            }
            case "add_ssh_destination" -> {
                list(state, "ssh_destinations").removeIf(o -> str(cmd, "label").equals(obj(o).get("label"))
                    && str(cmd, "user").equals(obj(o).get("user")));
                Map<String, Object> dest = new LinkedHashMap<>(cmd);
                dest.remove("kind");
                dest.put("device_id", d.get("device_id"));
                list(state, "ssh_destinations").add(dest);
                return null;
            }
            case "remove_ssh_destination" -> {
                boolean removed = list(state, "ssh_destinations").removeIf(o -> str(cmd, "label").equals(obj(o).get("label"))
                    && str(cmd, "user").equals(obj(o).get("user")));
                return removed ? null : "no such destination";
            }
            case "known_host_keys" -> {
                Set<Object> keys = new LinkedHashSet<>();
                for (Object o : list(state, "ssh_destinations")) {
                    Map<String, Object> dest = obj(o);
                    if (str(cmd, "host").equals(dest.get("host"))
                        && String.valueOf(cmd.get("port")).equals(String.valueOf(dest.get("port")))) {
                        keys.add(dest.get("host_public_key"));
                    }
                }
                data.put("host_keys", new ArrayList<>(keys));
                return null;
            }
            default -> {
                return "unknown command " + str(cmd, "kind");
            }
        }
    }

    // ---- reflector and relay channels ----

    private synchronized Reply relayPending(String route) {
        Object envelope = obj(state.get("relay")).get(route);
        if (envelope != null) return new Reply(200, "application/octet-stream", unb64((String) envelope));
        for (Object o : list(state, "invites")) {
            Map<String, Object> inv = obj(o);
            if (!Boolean.TRUE.equals(inv.get("used")) && route.equals(routeHex("signet-route-offer", str(inv, "selector")))) {
                return new Reply(200, "application/json", offerJson(str(inv, "secret")));
            }
        }
        return new Reply(204, "application/octet-stream", new byte[0]);
    }

    /** The reflector hands what is posted at a route to the daemon the route belongs to. */
    private synchronized Reply relayPost(String route, byte[] sealed) {
        for (Object o : list(state, "requests")) {
            if (route.equals(routeHex("signet-route-decision", str(obj(o), "request_id")))) {
                relayDecision(obj(o), sealed);
                save();
                return ok(map("accepted", route));
            }
        }
        for (Object o : list(state, "devices")) {
            if (route.equals(routeHex("signet-route-device-command", str(obj(o), "device_id")))) {
                relayCommand(obj(o), sealed);
                save();
                return ok(map("accepted", route));
            }
        }
        for (Object o : list(state, "invites")) {
            if (route.equals(routeHex("signet-route-enroll", str(obj(o), "selector")))) {
                relayEnroll(obj(o), sealed);
                save();
                return ok(map("accepted", route));
            }
        }
        throw new HttpError(404, "nobody listens on route " + route);
    }

    private Map<String, Object> channelOf(Map<String, Object> d) { return obj(obj(state.get("channels")).get(channelIdOf(d))); }

    private String channelIdOf(Map<String, Object> d) {
        for (Map.Entry<String, Object> e : obj(state.get("channels")).entrySet()) {
            if (d.get("device_id").equals(obj(e.getValue()).get("device_id"))) return e.getKey();
        }
        throw new IllegalStateException("device without a channel");
    }

    private synchronized Reply channel(HttpExchange ex, String method, String id, String what, String text) {
        Map<String, Object> ch = obj(state.get("channels")).get(id) instanceof Map<?, ?> m ? obj(m) : null;
        if (ch == null) throw new HttpError(404, "no such channel");
        if (!("Bearer " + str(ch, "bearer")).equals(header(ex, "Authorization"))) throw new HttpError(401, "wrong bearer");
        List<Object> entries = list(ch, "entries");
        entries.removeIf(o -> ((Number) obj(o).get("expires")).longValue() < Instant.now().getEpochSecond());
        if (method.equals("GET") && what.equals("messages")) {
            return ok(map("entries", entries.subList(Math.max(0, entries.size() - 32), entries.size())));
        }
        if (method.equals("POST") && what.equals("ack")) {
            Map<String, Object> in = obj(parse(text));
            for (Object o : entries) {
                Map<String, Object> e = obj(o);
                if (!str(in, "route").equals(e.get("route"))) continue;
                String hash = str(in, "hash");
                e.entrySet().removeIf(f -> f.getValue() instanceof String v && (f.getKey().equals("request")
                    || f.getKey().equals("cancel")) && hex(sha256(unb64(v))).equals(hash));
                if (e.get("receipts") instanceof Map<?, ?> receipts) {
                    receipts.values().removeIf(v -> hex(sha256(unb64((String) v))).equals(hash));
                }
                if (Boolean.TRUE.equals(in.get("closed"))) entries.remove(e);
                save();
                return ok(map("acknowledged", hash));
            }
            throw new HttpError(404, "no entry at that route");
        }
        if (what.equals("subscription") && method.equals("PUT")) {
            ch.put("subscription", obj(parse(text)));
            save();
            return ok(map("subscribed", true));
        }
        if (what.equals("subscription") && method.equals("DELETE")) {
            if (ch.get("subscription") == null) throw new HttpError(404, "no subscription");
            ch.put("subscription", null);
            save();
            return ok(map("subscribed", false));
        }
        throw new HttpError(404, "no such channel path");
    }

    // ---- ntfy ----

    private Map<String, Object> ntfyPublish(String topic, String message) {
        Map<String, Object> event = ntfyEvent(topic, "message");
        event.put("message", message);
        synchronized (ntfySubscribers) {
            // Cached events stay in memory for as long as the server runs and are not written to
            // state.json. ntfy, by contrast, drops cached messages once its cache duration has
            // passed. So a restart with --state-dir loses every cached wake here.
            ntfyCache.computeIfAbsent(topic, k -> new ArrayList<>()).add(event);
            for (BlockingQueue<Map<String, Object>> q : ntfySubscribers.getOrDefault(topic, List.of())) q.add(event);
        }
        return event;
    }

    private static Map<String, Object> ntfyEvent(String topic, String event) {
        return map("id", hex(random(6)), "time", Instant.now().getEpochSecond(), "event", event, "topic", topic);
    }

    private Reply ntfySubscribe(HttpExchange ex, String topic, Map<String, String> q) throws IOException {
        String since = q.getOrDefault("since", q.containsKey("poll") ? "all" : "");
        BlockingQueue<Map<String, Object>> queue = new LinkedBlockingQueue<>();
        synchronized (ntfySubscribers) {
            boolean after = since.equals("all");
            for (Map<String, Object> e : ntfyCache.getOrDefault(topic, List.of())) {
                long time = ((Number) e.get("time")).longValue();
                // Only three kinds of since value are understood here: all, a plain Unix time in
                // seconds, or the id of a cached event. A duration such as 10m, which ntfy accepts
                // for since, matches none of these, so nothing is replayed for it.
                if (after || (since.matches("\\d+") && time >= Long.parseLong(since))) queue.add(e);
                if (since.equals(e.get("id"))) after = true;
            }
            if (!q.containsKey("poll")) ntfySubscribers.computeIfAbsent(topic, k -> new ArrayList<>()).add(queue);
        }
        if (q.containsKey("poll")) {
            StringBuilder out = new StringBuilder();
            for (Map<String, Object> e : queue) out.append(json(e)).append('\n');
            return new Reply(200, "application/x-ndjson", out.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(utf8(json(ntfyEvent(topic, "open")) + "\n"));
            out.flush();
            while (true) {
                Map<String, Object> e = queue.poll(30, TimeUnit.SECONDS);
                if (e == null) e = ntfyEvent(topic, "keepalive");
                out.write((json(e) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException gone) {
            // the subscriber went away
        } finally {
            synchronized (ntfySubscribers) { ntfySubscribers.get(topic).remove(queue); }
        }
        return null;
    }

    // ---- sign-in (device flow) and feedback ----

    private synchronized Reply deviceAuthorization() {
        // The request body is never read, so the client_id and scope that an RFC 8628 device
        // authorization request carries are ignored, and any caller gets a code. The
        // verification_uri handed out has no route in this stub; a code is approved only through
        // /stub/signin/approve or decideSignIn.
        String user = hex(random(2)).toUpperCase() + "-" + hex(random(2)).toUpperCase();
        Map<String, Object> code = map("device_code", b64url(random(24)), "user_code", user, "state", "pending",
            "expires", Instant.now().getEpochSecond() + 600);
        list(state, "signin").add(code);
        save();
        return ok(map("device_code", code.get("device_code"), "user_code", user, "verification_uri", issuer() + "/device",
            "verification_uri_complete", issuer() + "/device?user_code=" + user, "expires_in", 600, "interval", 1));
    }

    private synchronized Reply token(Map<String, String> in) {
        Map<String, Object> found = null;
        String grant = in.getOrDefault("grant_type", "");
        for (Object o : list(state, "signin")) {
            Map<String, Object> c = obj(o);
            if (grant.equals("refresh_token") ? in.getOrDefault("refresh_token", "").equals(c.get("refresh_token"))
                : in.getOrDefault("device_code", "").equals(c.get("device_code"))) found = c;
        }
        if (found == null) return tokenError("invalid_grant", "unknown code or token");
        if (grant.equals("urn:ietf:params:oauth:grant-type:device_code")) {
            if (found.get("access_token") != null) return tokenError("invalid_grant", "code already used");
            if (((Number) found.get("expires")).longValue() < Instant.now().getEpochSecond()) {
                return tokenError("expired_token", "code expired");
            }
            // Polling is never throttled. This stub answers authorization_pending at any rate and
            // never returns slow_down, which an RFC 8628 issuer may send to a client that polls
            // faster than interval.
            if ("pending".equals(found.get("state"))) return tokenError("authorization_pending", "not approved yet");
            if ("denied".equals(found.get("state"))) return tokenError("access_denied", "sign-in declined");
            found.put("refresh_token", b64url(random(24)));
        } else if (!grant.equals("refresh_token")) {
            return tokenError("unsupported_grant_type", grant);
        }
        found.put("access_token", b64url(random(24)));
        save();
        long now = Instant.now().getEpochSecond();
        // Here sub is the user_code of this one sign-in, so each sign-in yields a new subject,
        // whereas an OpenID issuer keeps sub stable for the same user. The aud claim copies
        // whatever client_id the form sent, without any check.
        String claims = json(map("iss", issuer(), "sub", found.get("user_code"), "aud", in.getOrDefault("client_id", ""),
            "email", found.get("email"), "name", found.get("name"), "iat", now, "exp", now + 3600));
        // The ID token is unsigned: its header says alg none and its third part is empty. An
        // OpenID issuer signs its ID tokens, so a client that insists on a signature from the
        // issuer's keys rejects this one.
        String idToken = b64url(utf8("{\"alg\":\"none\",\"typ\":\"JWT\"}")) + "." + b64url(utf8(claims)) + ".";
        return ok(map("access_token", found.get("access_token"), "token_type", "Bearer", "expires_in", 3600,
            "refresh_token", found.get("refresh_token"), "id_token", idToken, "scope", "openid profile email offline_access"));
    }

    private static Reply tokenError(String error, String description) {
        return reply(400, map("error", error, "error_description", description));
    }

    private synchronized Reply feedback(HttpExchange ex, String text) {
        String auth = header(ex, "Authorization");
        boolean signedIn = false;
        for (Object o : list(state, "signin")) {
            if (auth.equals("Bearer " + obj(o).get("access_token"))) signedIn = true;
        }
        String id = UUID.randomUUID().toString();
        record("feedback", map("id", id, "authorization", auth.isEmpty() ? null : auth, "signed_in", signedIn,
            "body", parse(text)));
        save();
        return reply(201, map("id", id));
    }

    // ---- crypto (formats: stubs/core/signet_mobile_core.c) ----

    // DER heads of X.509 / PKCS#8 encodings, so raw 32-byte keys need no curve arithmetic.
    private static final byte[] ED25519_X509 = unhex("302a300506032b6570032100");
    private static final byte[] X25519_X509 = unhex("302a300506032b656e032100");
    private static final byte[] ED25519_PKCS8 = unhex("302e020100300506032b657004220420");
    private static final byte[] X25519_PKCS8 = unhex("302e020100300506032b656e04220420");
    private static final byte[] P256_X509 = unhex("3059301306072a8648ce3d020106082a8648ce3d030107034200");

    private static KeyPair generate(String algorithm) {
        try {
            return KeyPairGenerator.getInstance(algorithm).generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] tail(byte[] encoded) { return Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length); }

    private static PublicKey publicKey(String algorithm, byte[] head, byte[] raw) throws Exception {
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(concat(head, raw)));
    }

    static boolean verifyEd25519(byte[] publicKey, byte[] message, byte[] signature) {
        try {
            if (publicKey.length != 32 || signature.length != 64) return false;
            Signature v = Signature.getInstance("Ed25519");
            v.initVerify(publicKey("Ed25519", ED25519_X509, publicKey));
            v.update(message);
            return v.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** ECDSA P-256 / SHA-256, DER signature, key as 65-byte uncompressed point. */
    static boolean verifyP256(byte[] publicKey, byte[] message, byte[] signature) {
        try {
            Signature v = Signature.getInstance("SHA256withECDSA");
            v.initVerify(publicKey("EC", P256_X509, publicKey));
            v.update(message);
            return v.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] signEd25519(byte[] message) {
        try {
            Signature s = Signature.getInstance("Ed25519");
            s.initSign(KeyFactory.getInstance("Ed25519").generatePrivate(
                new PKCS8EncodedKeySpec(concat(ED25519_PKCS8, unb64(str(obj(state.get("identity")), "ed25519_private"))))));
            s.update(message);
            return s.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** sig(64) || payload, sig = Ed25519(daemon, LP("signet-daemon-payload", payload)). */
    private byte[] signedPayload(Map<String, Object> payload) {
        byte[] p = utf8(json(payload));
        return concat(signEd25519(lp("signet-daemon-payload", p)), p);
    }

    static byte[] x25519(byte[] secret, byte[] publicKey) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance("X25519");
            ka.init(KeyFactory.getInstance("X25519").generatePrivate(new PKCS8EncodedKeySpec(concat(X25519_PKCS8, secret))));
            ka.doPhase(publicKey("X25519", X25519_X509, publicKey), true);
            return ka.generateSecret();
        } catch (Exception e) {
            throw new IllegalArgumentException("X25519 failed: " + e.getMessage(), e);
        }
    }

    /** E(32) || N(12) || ChaCha20-Poly1305(K, N, plaintext), K = H(LP("signet-seal", X25519(e, P), E, P)). */
    static byte[] seal(byte[] recipient, byte[] plaintext) {
        KeyPair e = generate("X25519");
        byte[] ephemeral = tail(e.getPublic().getEncoded()), nonce = random(12);
        byte[] key = sha256(lp("signet-seal", x25519(tail(e.getPrivate().getEncoded()), recipient), ephemeral, recipient));
        return concat(ephemeral, nonce, chacha(Cipher.ENCRYPT_MODE, key, nonce, plaintext));
    }

    private byte[] unseal(byte[] sealed) {
        if (sealed.length < 60) throw new HttpError(400, "sealed message too short");
        Map<String, Object> id = obj(state.get("identity"));
        byte[] ephemeral = Arrays.copyOf(sealed, 32);
        byte[] key = sha256(lp("signet-seal", x25519(unb64(str(id, "x25519_private")), ephemeral), ephemeral,
            unb64(str(id, "x25519_public"))));
        byte[] nonce = Arrays.copyOfRange(sealed, 32, 44);
        return chacha(Cipher.DECRYPT_MODE, key, nonce, Arrays.copyOfRange(sealed, 44, sealed.length));
    }

    private static byte[] chacha(int mode, byte[] key, byte[] nonce, byte[] input) {
        try {
            Cipher c = Cipher.getInstance("ChaCha20-Poly1305");
            c.init(mode, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
            return c.doFinal(input);
        } catch (Exception e) {
            throw new HttpError(400, "sealed message does not open with the daemon's key");
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(key, "HmacSHA256"));
            return m.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] enrollKey(String secret) { return sha256(lp("signet-enroll-key", secret)); }

    static String selector(String secret) {
        return b64url(Arrays.copyOf(sha256(lp("signet-enroll-selector", secret)), 16));
    }

    static String routeHex(String domain, String value) { return hex(sha256(lp(domain, value))); }

    /** LP: each item (String as UTF-8, or byte[]) as a 4-byte big-endian length and its bytes. */
    static byte[] lp(Object... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object item : items) {
            byte[] b = item instanceof byte[] bytes ? bytes : utf8((String) item);
            out.write(b.length >>> 24);
            out.write(b.length >>> 16);
            out.write(b.length >>> 8);
            out.write(b.length);
            out.writeBytes(b);
        }
        return out.toByteArray();
    }

    private static byte[][] unlp(byte[] data, int count) {
        byte[][] out = new byte[count][];
        int at = 0;
        for (int i = 0; i < count; i++) {
            if (data.length - at < 4) throw new HttpError(400, "truncated length-prefixed data");
            int n = new BigInteger(1, Arrays.copyOfRange(data, at, at + 4)).intValueExact();
            if (n > data.length - at - 4) throw new HttpError(400, "truncated length-prefixed data");
            out[i] = Arrays.copyOfRange(data, at + 4, at + 4 + n);
            at += 4 + n;
        }
        return out;
    }

    /** The app's 8-byte big-endian length prefix (SigningKeyRepository.registerSignedHash). */
    private static byte[] len8(String s) {
        byte[] b = utf8(s);
        return concat(new byte[] {0, 0, 0, 0, (byte) (b.length >>> 24), (byte) (b.length >>> 16), (byte) (b.length >>> 8),
            (byte) b.length}, b);
    }

    private static byte[] uuidBytes(String id) {
        try {
            UUID u = UUID.fromString(id);
            return concat(longBytes(u.getMostSignificantBits()), longBytes(u.getLeastSignificantBits()));
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "not a UUID: " + id);
        }
    }

    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--, v >>>= 8) b[i] = (byte) v;
        return b;
    }

    // ---- small helpers ----

    static byte[] random(int n) { byte[] b = new byte[n]; RANDOM.nextBytes(b); return b; }
    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }
    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }
    static String b64url(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    static byte[] unb64(String s) {
        try {
            return Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "not Base64: " + s);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        if (s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) throw new HttpError(400, "not hex: " + s);
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** Percent-encodes all but unreserved characters ('+' stays literal in the core's reader, so it is encoded). */
    static String pct(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : utf8(s)) {
            char c = (char) (b & 0xff);
            if (Character.isLetterOrDigit(c) && c < 128 || "-._~".indexOf(c) >= 0) sb.append(c);
            else sb.append('%').append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        if (!(o instanceof Map)) throw new HttpError(400, "expected a JSON object");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) { return (List<Object>) m.get(key); }

    static String str(Map<String, Object> m, String key) { return m.get(key) instanceof String s ? s : ""; }

    private static String jsonOrEmpty(Object o) { return o == null ? "" : json(o); }

    // ---- JSON (compact writer; reader keeps member order) ----

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(sb, l.get(i));
            }
            sb.append(']');
        } else sb.append(v);
    }

    static Object parse(String text) {
        JsonReader r = new JsonReader(text);
        Object v = r.value();
        r.space();
        if (r.at != text.length()) throw new HttpError(400, "trailing text after JSON");
        return v;
    }

    /** The text of a top-level member exactly as written, or null when absent. */
    static String raw(String objectText, String key) {
        JsonReader r = new JsonReader(objectText);
        r.expect('{');
        r.space();
        if (r.peek() == '}') return null;
        while (true) {
            r.space();
            String k = r.string();
            r.space();
            r.expect(':');
            r.space();
            int start = r.at;
            r.value();
            if (k.equals(key)) return objectText.substring(start, r.at);
            r.space();
            if (r.peek() == '}') return null;
            r.expect(',');
        }
    }

    private static final class JsonReader {
        final String s;
        int at;

        JsonReader(String s) { this.s = s; }

        char peek() {
            if (at >= s.length()) throw new HttpError(400, "JSON ends early");
            return s.charAt(at);
        }

        void space() { while (at < s.length() && Character.isWhitespace(s.charAt(at))) at++; }

        void expect(char c) {
            if (peek() != c) throw new HttpError(400, "JSON: expected '" + c + "' at " + at);
            at++;
        }

        Object value() {
            space();
            char c = peek();
            if (c == '{') {
                at++;
                Map<String, Object> m = new LinkedHashMap<>();
                space();
                if (peek() == '}') { at++; return m; }
                while (true) {
                    space();
                    String k = string();
                    space();
                    expect(':');
                    m.put(k, value());
                    space();
                    if (peek() == '}') { at++; return m; }
                    expect(',');
                }
            }
            if (c == '[') {
                at++;
                List<Object> l = new ArrayList<>();
                space();
                if (peek() == ']') { at++; return l; }
                while (true) {
                    l.add(value());
                    space();
                    if (peek() == ']') { at++; return l; }
                    expect(',');
                }
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < s.length() && "+-0123456789.eE".indexOf(s.charAt(at)) >= 0) at++;
            String n = s.substring(start, at);
            if (n.isEmpty()) throw new HttpError(400, "JSON: unexpected '" + c + "' at " + at);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (peek() != '"') {
                char c = s.charAt(at++);
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(at++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(at, at + 4), 16)); at += 4; }
                    default -> sb.append(e);
                }
            }
            at++;
            return sb.toString();
        }
    }
}
