/*
 * STAND-IN for the native core libsignet_mobile_core (the maker's library cannot be had).
 * A small C library with the C ABI the UniFFI bindings in uniffi/signet_mobile_core bind
 * (contract 29, the checksums uniffiCheckApiChecksums expects, RustBuffer, the rust_buffer
 * future family, the three callback vtables) and the functions the app's jobs reach.
 * Built by the Maven build (gcc, -lsodium -lcurl -lssh -lcrypto) into
 * target/native/libsignet_mobile_core.so, loaded through the system property
 * uniffi.component.signet_mobile_core.libraryOverride. The wire formats below are this
 * stand-in's own; the daemon/reflector stand-in in stubs/server speaks the same.
 *
 * ---- Notation ----
 * LP(a, b, ...)  each item as a 4-byte big-endian length followed by its bytes, concatenated.
 * H(x) SHA-256; HMAC(k, x) HMAC-SHA256; hex = lowercase; b64 = standard Base64 with padding;
 * b64url = URL-safe Base64 without padding. Strings are UTF-8. Domain strings are ASCII.
 * JSON is compact, keys in the order written here; a reader must not depend on the order.
 * Keys are raw: Ed25519 public 32 bytes, signatures 64; X25519 public/secret 32 bytes.
 *
 * ---- Links (query values percent-encoded %XX, '+' is a literal plus; any order) ----
 * signet://invite?endpoint=<URL>&secret=<S>                        (both required)
 * signet://enroll?secret=<S>&base_url=<URL>&reflector_url=<URL>&daemon_ed25519=<b64>
 *                &daemon_x25519=<b64>&ntfy_server=<URL>&ntfy_topic=<T>&name=<connection name>
 *   secret and daemon_ed25519 required, plus base_url or reflector_url; others default to "".
 * S, the enrolment secret, is an opaque string (the daemon stand-in makes b64url of 32 random
 * bytes). Bad links fail with MobileError DecodeFailure (no secret: EnrollSecretInvalid).
 *
 * ---- Enrolment ----
 * EK  = H(LP("signet-enroll-key", S))
 * SEL (selector)   = b64url(first 16 bytes of H(LP("signet-enroll-selector", S)))     22 chars
 * tag              = HMAC(EK, LP("signet-enroll-tag", dev_ed25519, dev_x25519, daemon_ed25519))
 * tag w/ approval  = HMAC(EK, LP("signet-enroll-tag", dev_ed25519, dev_x25519, daemon_ed25519,
 *                                approval_p256_key))      (approval key bytes as the app gives them)
 * Offer (JSON the daemon serves):
 *   {"daemon_ed25519_pubkey_b64":..,"daemon_x25519_pubkey_b64":..,"connection_name":..,
 *    "ntfy_server":..,"ntfy_topic":..,"mac":b64(HMAC(EK, LP("signet-offer", SEL, <the five
 *    values above as their UTF-8 strings, in that order>)))}
 *   The phone checks mac (mismatch: EnrollSecretInvalid) and returns the five values.
 * Offer direct:         GET <endpoint>/v1/enroll/offer?selector=<SEL>  -> 200 offer JSON.
 * Offer via reflector:  GET <reflector>/v1/relay/pending?route=<R_offer> once a second until
 *   200 (body = offer JSON) or timeout_secs; 204 = not there yet. R_offer = hex(H(LP("signet-route-offer", SEL))).
 * Enrol direct (the app's own code, no core):  POST <base_url>/v1/enroll with JSON
 *   {"selector","ed25519_pubkey_b64","x25519_pubkey_b64","tag"(b64),"device_name"
 *    [,"approval_p256_pubkey_b64"]} -> 200 {"device_id":..}
 * Enrol via reflector (core): the same JSON body, sealed to the daemon's X25519 key, is
 *   POSTed (application/octet-stream) to <reflector>/v1/relay/decision?route=<R_enroll>, then
 *   GET <reflector>/v1/relay/pending?route=<R_reply> once a second until 200 or timeout_secs.
 *   R_enroll = hex(H(LP("signet-route-enroll", SEL))), R_reply = hex(H(LP("signet-route-enroll-reply", SEL))).
 *   The reply is a daemon envelope (below) with payload {"type":"enrolled","device_id":..,
 *   "connection_name":..} or {"type":"error","message":..} (-> EnrollSecretInvalid).
 *
 * ---- Sealing to an X25519 public key P (seal_to, decisions, device commands, enrolment) ----
 * e/E = fresh X25519 key pair; K = H(LP("signet-seal", X25519(e, P), E, P)); N = 12 random bytes
 * sealed = E(32) || N(12) || ChaCha20-Poly1305-IETF(K, N, no AAD, plaintext)  (ciphertext||tag16)
 *
 * ---- Daemon-signed payloads (daemon -> phone) ----
 * signed   = sig(64) || payload,  sig = Ed25519(daemon key, LP("signet-daemon-payload", payload)),
 *            payload = JSON
 * envelope = seal(device X25519 public, signed)    (reflector pending pulls, enrol reply)
 * The direct device-command reply body is `signed` (not sealed).
 * Payload types (open_reflector_pull; bad signature -> Protocol, bad seal -> DecodeFailure):
 *   {"type":"request","request_id","category","title","body","intent":{},"context":{},
 *    "required_key_ref":{},"sign_payload":{},"challenge","expires_at","callback_url",
 *    "hmac_token","content_hash","canonical":bool}   objects handed on as JSON text; absent
 *    objects give "" (context gives "{}"), absent strings "", absent canonical false.
 *   {"type":"cancel","request_id"}
 *   {"type":"receipt","request_id","device_id","decision_hash","status"}
 *   {"type":"command_result","command_id","device_id","ok":bool,"message","data":{}}
 *      command_id = the device-command statement's request_id; data handed on as JSON text.
 *   any other type -> Ignore
 *
 * ---- Routes and relay channel (64 hex) ----
 * decision route        = hex(H(LP("signet-route-decision", request_id)))
 * device-command route  = hex(H(LP("signet-route-device-command", device_id)))
 * device-command result route = hex(H(LP("signet-route-device-command-result", device_id, command_id)))
 * relay channel: Z = X25519(device secret, daemon public); id = hex(H(LP("signet-relay-channel", Z)));
 *   bearer = hex(H(LP("signet-relay-bearer", Z)))
 *
 * ---- Phone -> daemon ----
 * Callback body (JSON): {"request_id","approved":bool,"challenge_echo","content_hash",
 *   "signature":<signature JSON, omitted when empty>}
 *   with approval proof: + "approval_proof":{"public_key_b64","sig_hex"}
 *   with statement:      + "statement":b64(signed statement) [+ "extra":b64(extra) when non-empty]
 * Approval bytes (what the approval key signs) =
 *   LP("signet-approval", request_id, "1"|"0", challenge_echo, content_hash, signature_json)
 * Reflector decision = seal(daemon X25519, {"request_id","device_id","sig":<hex>,"body":b64(body)})
 *   POSTed by the app to <reflector>/v1/relay/decision?route=<decision route>; sig is the app's
 *   Ed25519 device signature over H(body || normalised expires_at).
 * Statements (JSON bytes):
 *   decision: {"v":1,"kind":"decision","content_hash","daemon":b64,"signer_algo","signer":b64,
 *              "approved":bool,"expires_at":N,"signature":<signature JSON, omitted when empty>}
 *   grant:    {"v":1,"kind":"grant","content_hash","daemon":b64,"signer_algo","signer":b64,
 *              "caveats":[{"field","op","value"}],"expires_at":N,"max_uses":N}
 *   device command: {"v":1,"kind":"device_command","device":b64,"daemon":b64,"request_id",
 *              "timestamp":N,"command":<command JSON>}
 *   signing bytes = LP("signet-statement", statement); signed statement = LP(statement, signature)
 *   (signer_algo "ed25519": 64-byte Ed25519; "p256": the approval key's ECDSA P-256/SHA-256 DER.)
 * Device command: direct = POST <base_url>/v1/devices/<id>/command, body = signed statement
 *   (the app's code); relayed = seal(daemon X25519, {"device_id","statement":b64(signed statement)})
 *   POSTed by the app to the reflector's decision path at the device-command route.
 *
 * ---- Keys and payloads inside a request ----
 * required_key_ref: {"public_key_b64":<b64 raw Ed25519>,"hint":..}
 * sign_payload:     {"payload_type":..,"data":<b64 of the bytes to sign>}
 * returned signature JSON: {"public_key_b64":<from the ref>,"signature_hex":..}
 * SSH destination check: context.ssh_session_binding_v1.binding_message (bytes) =
 *   string host_key_blob, string session_id, string signature_blob, byte is_forwarding
 *   (SSH wire strings: 4-byte length + bytes; signature_blob = string "ssh-ed25519", string sig64
 *   over session_id by the host key). sign_payload.data = SSH userauth signing data: string
 *   session_id, byte 50, string user, string service, string "publickey", bool, string algo,
 *   string key_blob. Verified when host_key_blob equals the policy's pinned blob, user equals
 *   its remote user, the signature verifies and both session ids match; host key or user
 *   differing -> MISSING_POLICY (ordinal 2), anything malformed/unverified -> INVALID_BINDING (1).
 *   When required_key_ref names a key, key_blob must be that ssh-ed25519 key (else INVALID_BINDING).
 *   Verified carries label, remote user, "SHA256:"+b64nopad(H(host_key_blob)), hex(session_id),
 *   and the userauth data.
 * OpenPGP: v4 public key packet, algorithm 22 (EdDSA legacy, curve Ed25519), user ID packet and
 *   positive certification (0x13, SHA-256) with hashed subpackets creation time, issuer
 *   fingerprint, key flags (certify+sign); fingerprint = 40 uppercase hex, keygrip = 40 uppercase
 *   hex as gpg computes them; digest = the SHA-256 the key signs (raw Ed25519 over the digest).
 * Request summary: title = the title, else the category made readable, else "Request"; text = the
 *   body's first non-blank line; details = "Name: value" for each plain member of the intent object.
 * SSH host key: "ssh-ed25519 AAAA..." and "SHA256:..." of the server's Ed25519 host key (libssh).
 * HTTP paths this library calls: GET /v1/enroll/offer, GET /v1/relay/pending, POST /v1/relay/decision.
 */
#include <ctype.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include <curl/curl.h>
#include <libssh/libssh.h>
#include <openssl/sha.h>
#include <sodium.h>

/* ---- UniFFI ABI ---- */
typedef struct { uint64_t capacity, len; uint8_t *data; } RustBuffer;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef void (*ContinuationCallback)(uint64_t data, int8_t poll_result);

enum { E_NETWORK = 1, E_HTTP_STATUS = 2, E_PROTOCOL = 3, E_SIGN_FAILURE = 6, E_DECODE = 7,
       E_ENROLL_SECRET = 8, E_INTERNAL = 11 };

/* ---- per-call scratch: allocations freed when the call returns, and the first error ---- */
static __thread void **arena;
static __thread size_t arena_n, arena_cap;
static __thread int err_tag;
static __thread char err_msg[512];

static void *A(void *p) {
    if (arena_n == arena_cap) arena = realloc(arena, (arena_cap = arena_cap * 2 + 32) * sizeof *arena);
    return arena[arena_n++] = p;
}
static void arena_free(void) { while (arena_n) free(arena[--arena_n]); }

static int fail(int tag, const char *fmt, ...) {
    if (!err_tag) {
        va_list ap;
        va_start(ap, fmt);
        vsnprintf(err_msg, sizeof err_msg, fmt, ap);
        va_end(ap);
        err_tag = tag;
    }
    return 0;
}

/* ---- byte buffers ---- */
typedef struct { uint8_t *p; size_t n, cap; } Buf;
typedef struct { const uint8_t *p; size_t n; } Bytes;

static void put(Buf *b, const void *d, size_t n) {
    if (b->n + n + 1 > b->cap) b->p = realloc(b->p, b->cap = (b->n + n) * 2 + 64);
    if (n) memcpy(b->p + b->n, d, n);
    b->n += n;
    b->p[b->n] = 0; /* always NUL-terminated, so JSON text can be read in place */
}
static void put_u8(Buf *b, uint8_t v) { put(b, &v, 1); }
static void put_be16(Buf *b, uint32_t v) { uint8_t t[2] = {v >> 8, v}; put(b, t, 2); }
static void put_be32(Buf *b, uint32_t v) { uint8_t t[4] = {v >> 24, v >> 16, v >> 8, v}; put(b, t, 4); }
static void put_bytes(Buf *b, const void *d, size_t n) { put_be32(b, n); put(b, d, n); } /* also LP */
static void put_str(Buf *b, const char *s) { put_bytes(b, s, strlen(s)); }
static void put_raw(Buf *b, const char *s) { put(b, s, strlen(s)); }
static uint32_t be32(const uint8_t *p) { return (uint32_t)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }

static RustBuffer to_rb(Buf *b) {
    RustBuffer r = {b->n, b->n, b->p ? b->p : malloc(1)};
    *b = (Buf){0};
    return r;
}

/* Ends a call: an error goes to the status as a MobileError, the result is returned otherwise. */
static RustBuffer finish(RustCallStatus *st, Buf *out) {
    arena_free();
    if (err_tag) {
        Buf e = {0};
        put_be32(&e, err_tag);
        put_str(&e, err_msg);
        st->code = 1;
        st->error_buf = to_rb(&e);
        err_tag = 0;
        free(out->p);
        return (RustBuffer){0};
    }
    return to_rb(out);
}

/* Arguments: the call owns them; their memory joins the scratch list. */
static char *arg_str(RustBuffer rb) {
    char *s = A(malloc(rb.len + 1));
    if (rb.len) memcpy(s, rb.data, rb.len);
    s[rb.len] = 0;
    A(rb.data);
    return s;
}
static Bytes arg_bytes(RustBuffer rb) {
    A(rb.data);
    if (rb.len < 4 || be32(rb.data) > rb.len - 4) return (Bytes){(const uint8_t *)"", 0};
    return (Bytes){rb.data + 4, be32(rb.data)};
}
/* Reader for records and sequences inside a RustBuffer. */
typedef struct { const uint8_t *p; size_t n; } Rd;
static Bytes rd_bytes(Rd *r) {
    Bytes out = {(const uint8_t *)"", 0};
    if (r->n < 4 || be32(r->p) > r->n - 4) { r->n = 0; return out; }
    out = (Bytes){r->p + 4, be32(r->p)};
    r->p += 4 + out.n;
    r->n -= 4 + out.n;
    return out;
}
static char *rd_str(Rd *r) {
    Bytes b = rd_bytes(r);
    char *s = A(malloc(b.n + 1));
    memcpy(s, b.p, b.n);
    s[b.n] = 0;
    return s;
}
static uint64_t rd_u64(Rd *r) {
    if (r->n < 8) return 0;
    uint64_t v = (uint64_t)be32(r->p) << 32 | be32(r->p + 4);
    r->p += 8;
    r->n -= 8;
    return v;
}

/* ---- encodings and hashes ---- */
static char *b64(const void *d, size_t n, int variant) {
    size_t m = sodium_base64_encoded_len(n, variant);
    return sodium_bin2base64(A(malloc(m)), m, d, n, variant);
}
static Bytes unb64(const char *s, int variant) {
    size_t n = 0, cap = strlen(s) * 3 / 4 + 3;
    uint8_t *p = A(malloc(cap));
    if (sodium_base642bin(p, cap, s, strlen(s), NULL, &n, NULL, variant) != 0) return (Bytes){NULL, 0};
    return (Bytes){p, n};
}
static char *hex(const void *d, size_t n) { return sodium_bin2hex(A(malloc(n * 2 + 1)), n * 2 + 1, d, n); }

/* LP(...) of n items given as (pointer, length) pairs. */
static Buf lp(int n, ...) {
    Buf b = {0};
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++) {
        const void *p = va_arg(ap, const void *);
        put_bytes(&b, p, va_arg(ap, size_t));
    }
    va_end(ap);
    return b;
}
#define S(x) (const void *)(x), strlen(x)
#define BY(x) (const void *)(x).p, (x).n
static void sha256_free(uint8_t out[32], Buf b) { crypto_hash_sha256(out, b.p, b.n); free(b.p); }
static char *route_hex(const char *domain, const char *value) {
    uint8_t h[32];
    sha256_free(h, lp(2, S(domain), S(value)));
    return hex(h, 32);
}

/* ---- sealing (see the header) ---- */
static int seal(const Bytes pk, const void *m, size_t mlen, Buf *out) {
    uint8_t e[32], E[32], z[32], k[32], nonce[12];
    if (pk.n != 32) return fail(E_PROTOCOL, "X25519 public key must be 32 bytes, not %zu", pk.n);
    randombytes_buf(e, 32);
    crypto_scalarmult_base(E, e);
    if (crypto_scalarmult(z, e, pk.p) != 0) return fail(E_PROTOCOL, "unusable X25519 public key");
    sha256_free(k, lp(4, S("signet-seal"), z, (size_t)32, E, (size_t)32, pk.p, (size_t)32));
    randombytes_buf(nonce, 12);
    uint8_t *c = A(malloc(mlen + 16));
    unsigned long long clen;
    crypto_aead_chacha20poly1305_ietf_encrypt(c, &clen, m, mlen, NULL, 0, NULL, nonce, k);
    put(out, E, 32);
    put(out, nonce, 12);
    put(out, c, clen);
    return 1;
}
static Bytes unseal(const Bytes sk, const Bytes c) {
    uint8_t P[32], z[32], k[32];
    unsigned long long mlen;
    if (sk.n != 32) return fail(E_DECODE, "X25519 secret must be 32 bytes"), (Bytes){0};
    if (c.n < 60) return fail(E_DECODE, "sealed message too short (%zu bytes)", c.n), (Bytes){0};
    crypto_scalarmult_base(P, sk.p);
    if (crypto_scalarmult(z, sk.p, c.p) != 0) return fail(E_DECODE, "unusable ephemeral key"), (Bytes){0};
    sha256_free(k, lp(4, S("signet-seal"), z, (size_t)32, c.p, (size_t)32, P, (size_t)32));
    uint8_t *m = A(malloc(c.n - 44 + 1));
    if (crypto_aead_chacha20poly1305_ietf_decrypt(m, &mlen, NULL, c.p + 44, c.n - 44, NULL, 0, c.p + 32, k) != 0)
        return fail(E_DECODE, "sealed message does not open with this device's key"), (Bytes){0};
    m[mlen] = 0;
    return (Bytes){m, mlen};
}
/* A daemon-signed payload: sig(64) || payload. Returns the payload as NUL-terminated text. */
static const char *open_signed(const Bytes s, const Bytes daemon_pk) {
    if (daemon_pk.n != 32) return fail(E_PROTOCOL, "daemon Ed25519 key must be 32 bytes"), NULL;
    if (s.n < 64) return fail(E_DECODE, "signed payload too short"), NULL;
    Buf m = lp(2, S("signet-daemon-payload"), s.p + 64, s.n - 64);
    int bad = crypto_sign_verify_detached(s.p, m.p, m.n, daemon_pk.p);
    free(m.p);
    if (bad) return fail(E_PROTOCOL, "daemon signature does not verify"), NULL;
    char *t = A(malloc(s.n - 64 + 1));
    memcpy(t, s.p + 64, s.n - 64);
    t[s.n - 64] = 0;
    return t;
}

/* ---- JSON: a small reader over NUL-terminated text, and a writer ---- */
static const char *ws(const char *s) { while (*s == ' ' || *s == '\t' || *s == '\n' || *s == '\r') s++; return s; }
static const char *skip_str(const char *s) {
    if (*s != '"') return NULL;
    for (s++; *s && *s != '"'; s++)
        if (*s == '\\' && !*++s) return NULL;
    return *s ? s + 1 : NULL;
}
static const char *skip_val(const char *s) {
    s = ws(s);
    if (*s == '"') return skip_str(s);
    if (*s == '{' || *s == '[') {
        char close = *s == '{' ? '}' : ']';
        s = ws(s + 1);
        if (*s == close) return s + 1;
        for (;;) {
            if (close == '}') {
                if (!(s = skip_str(ws(s)))) return NULL;
                if (*(s = ws(s)) != ':') return NULL;
                s++;
            }
            if (!(s = skip_val(s))) return NULL;
            s = ws(s);
            if (*s == ',') { s++; continue; }
            return *s == close ? s + 1 : NULL;
        }
    }
    if (!strncmp(s, "true", 4) || !strncmp(s, "null", 4)) return s + 4;
    if (!strncmp(s, "false", 5)) return s + 5;
    if (*s == '-' || (*s >= '0' && *s <= '9')) {
        for (s++; *s && strchr("0123456789.eE+-", *s); s++) {}
        return s;
    }
    return NULL;
}
static int is_json(const char *s) { const char *e = skip_val(s); return e && !*ws(e); }
/* Next member of an object: s at '{' or at the ',' after the previous value. */
static const char *jmember(const char *s, const char **key, size_t *klen, const char **val) {
    s = ws(s);
    if (*s != '{' && *s != ',') return NULL;
    const char *k = ws(s + 1), *e = skip_str(k);
    if (!e || *(e = ws(e)) != ':') return NULL;
    *key = k + 1;
    *klen = (size_t)(skip_str(k) - k) - 2;
    *val = ws(e + 1);
    return skip_val(*val);
}
static const char *jget(const char *obj, const char *name) {
    const char *k, *v, *s = obj;
    size_t kn;
    if (!obj) return NULL;
    while ((s = jmember(s, &k, &kn, &v)))
        if (kn == strlen(name) && !memcmp(k, name, kn)) return v;
    return NULL;
}
static unsigned hex4(const char *s) {
    unsigned v = 0;
    for (int i = 0; i < 4 && s[i]; i++) v = v * 16 + (s[i] <= '9' ? s[i] - '0' : (s[i] | 32) - 'a' + 10);
    return v;
}
/* The decoded string at v (which must be a JSON string), or NULL. */
static char *jstr(const char *v) {
    const char *e = v ? skip_str(v) : NULL;
    if (!e) return NULL;
    char *o = A(malloc(e - v)), *q = o;
    for (const char *s = v + 1; s < e - 1; s++) {
        if (*s != '\\') { *q++ = *s; continue; }
        switch (*++s) {
        case 'n': *q++ = '\n'; break;
        case 't': *q++ = '\t'; break;
        case 'r': *q++ = '\r'; break;
        case 'b': *q++ = '\b'; break;
        case 'f': *q++ = '\f'; break;
        case 'u': {
            unsigned c = hex4(s + 1);
            s += 4;
            if (c >= 0xD800 && c < 0xDC00 && s[1] == '\\' && s[2] == 'u') {
                c = 0x10000 + ((c - 0xD800) << 10) + (hex4(s + 3) - 0xDC00);
                s += 6;
            }
            if (c < 0x80) *q++ = c;
            else if (c < 0x800) { *q++ = 0xC0 | c >> 6; *q++ = 0x80 | (c & 63); }
            else if (c < 0x10000) { *q++ = 0xE0 | c >> 12; *q++ = 0x80 | (c >> 6 & 63); *q++ = 0x80 | (c & 63); }
            else { *q++ = 0xF0 | c >> 18; *q++ = 0x80 | (c >> 12 & 63); *q++ = 0x80 | (c >> 6 & 63); *q++ = 0x80 | (c & 63); }
            break;
        }
        default: *q++ = *s;
        }
    }
    *q = 0;
    return o;
}
static char *jstring(const char *obj, const char *name) { return jstr(jget(obj, name)); }
/* The member's JSON text as written, or NULL when absent. */
static char *jraw(const char *obj, const char *name) {
    const char *v = jget(obj, name), *e = v ? skip_val(v) : NULL;
    if (!e) return NULL;
    char *t = A(malloc(e - v + 1));
    memcpy(t, v, e - v);
    t[e - v] = 0;
    return t;
}
static int jbool(const char *obj, const char *name) { const char *v = jget(obj, name); return v && !strncmp(v, "true", 4); }
static char *or_empty(char *s) { return s ? s : ""; }

static void jput_str(Buf *b, const char *s) {
    put_u8(b, '"');
    for (; *s; s++) {
        unsigned char c = *s;
        if (c == '"' || c == '\\') { put_u8(b, '\\'); put_u8(b, c); }
        else if (c == '\n') put_raw(b, "\\n");
        else if (c < 0x20) { char t[8]; snprintf(t, sizeof t, "\\u%04x", c); put_raw(b, t); }
        else put_u8(b, c);
    }
    put_u8(b, '"');
}
/* JSON writer: %s string value, %r raw JSON text, %b boolean (int), %l integer (int64_t). */
static void jf(Buf *b, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    for (const char *f = fmt; *f; f++) {
        if (*f != '%') { put_u8(b, *f); continue; }
        char t[24];
        switch (*++f) {
        case 's': jput_str(b, va_arg(ap, const char *)); break;
        case 'r': put_raw(b, va_arg(ap, const char *)); break;
        case 'b': put_raw(b, va_arg(ap, int) ? "true" : "false"); break;
        case 'l': snprintf(t, sizeof t, "%lld", (long long)va_arg(ap, int64_t)); put_raw(b, t); break;
        }
    }
    va_end(ap);
}

/* ---- HTTP (libcurl) ---- */
static size_t http_sink(char *d, size_t size, size_t n, void *b) { put(b, d, size * n); return size * n; }
/* GET (body NULL) or POST; returns the status code, or 0 with a Network error. */
static long http(const char *url, const Bytes *body, Buf *resp) {
    CURL *c = curl_easy_init();
    struct curl_slist *headers = NULL;
    long code = 0;
    put(resp, "", 0);
    curl_easy_setopt(c, CURLOPT_URL, url);
    curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, http_sink);
    curl_easy_setopt(c, CURLOPT_WRITEDATA, resp);
    curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 10L);
    curl_easy_setopt(c, CURLOPT_TIMEOUT, 30L);
    curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
    if (body) {
        headers = curl_slist_append(headers, "Content-Type: application/octet-stream");
        curl_easy_setopt(c, CURLOPT_HTTPHEADER, headers);
        curl_easy_setopt(c, CURLOPT_POSTFIELDS, body->p);
        curl_easy_setopt(c, CURLOPT_POSTFIELDSIZE, (long)body->n);
    }
    CURLcode rc = curl_easy_perform(c);
    if (rc == CURLE_OK) curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &code);
    else fail(E_NETWORK, "%s: %s", url, curl_easy_strerror(rc));
    curl_slist_free_all(headers);
    curl_easy_cleanup(c);
    return code;
}
static char *url_join(const char *base, const char *path, const char *route) {
    size_t n = strlen(base);
    while (n && base[n - 1] == '/') n--;
    char *u = A(malloc(n + strlen(path) + strlen(route) + 1));
    sprintf(u, "%.*s%s%s", (int)n, base, path, route);
    return u;
}
/* Polls the reflector's pending path for a route until a 200 or the deadline. */
static int reflector_wait(const char *reflector, const char *route, uint64_t timeout_secs, Buf *resp) {
    char *url = url_join(reflector, "/v1/relay/pending?route=", route);
    time_t deadline = time(NULL) + (time_t)timeout_secs;
    for (;;) {
        resp->n = 0;
        long code = http(url, NULL, resp);
        if (code == 200) return 1;
        if (code != 204) return code ? fail(E_HTTP_STATUS, "reflector answered %ld", code) : 0;
        if (time(NULL) >= deadline) return fail(E_NETWORK, "no answer through the reflector within %llu s",
                                                (unsigned long long)timeout_secs);
        sleep(1);
    }
}

/* ---- async: the work runs in the call; the future only holds its outcome ---- */
typedef struct { int8_t code; RustBuffer buf; } Future;
static uint64_t future(RustCallStatus st, RustBuffer result) {
    Future *f = malloc(sizeof *f);
    f->code = st.code;
    f->buf = st.code ? st.error_buf : result;
    return (uint64_t)(uintptr_t)f;
}
void ffi_signet_mobile_core_rust_future_poll_rust_buffer(uint64_t h, ContinuationCallback cb, uint64_t data) {
    (void)h;
    cb(data, 0); /* always ready */
}
RustBuffer ffi_signet_mobile_core_rust_future_complete_rust_buffer(uint64_t h, RustCallStatus *st) {
    Future *f = (Future *)(uintptr_t)h;
    RustBuffer r = f->buf;
    f->buf = (RustBuffer){0};
    if (f->code) { st->code = f->code; st->error_buf = r; return (RustBuffer){0}; }
    return r;
}
void ffi_signet_mobile_core_rust_future_cancel_rust_buffer(uint64_t h) { (void)h; }
void ffi_signet_mobile_core_rust_future_free_rust_buffer(uint64_t h) {
    Future *f = (Future *)(uintptr_t)h;
    free(f->buf.data);
    free(f);
}

/* ---- RustBuffer and load-time entry points ---- */
RustBuffer ffi_signet_mobile_core_rustbuffer_alloc(uint64_t size, RustCallStatus *st) {
    (void)st;
    return (RustBuffer){size, size, calloc(size ? size : 1, 1)};
}
RustBuffer ffi_signet_mobile_core_rustbuffer_from_bytes(ForeignBytes b, RustCallStatus *st) {
    RustBuffer r = ffi_signet_mobile_core_rustbuffer_alloc(b.len, st);
    if (b.len) memcpy(r.data, b.data, b.len);
    return r;
}
void ffi_signet_mobile_core_rustbuffer_free(RustBuffer b, RustCallStatus *st) { (void)st; free(b.data); }
RustBuffer ffi_signet_mobile_core_rustbuffer_reserve(RustBuffer b, uint64_t additional, RustCallStatus *st) {
    (void)st;
    b.data = realloc(b.data, b.capacity = b.len + additional ? b.len + additional : 1);
    return b;
}
uint32_t ffi_signet_mobile_core_uniffi_contract_version(void) { return 29; }

/* Nothing hands a Kotlin callback object to this library; the vtables are only kept. */
static const void *vtable_devicekey, *vtable_inboxlistener, *vtable_ntfylistener;
void uniffi_signet_mobile_core_fn_init_callback_vtable_devicekey(const void *v) { vtable_devicekey = v; }
void uniffi_signet_mobile_core_fn_init_callback_vtable_inboxlistener(const void *v) { vtable_inboxlistener = v; }
void uniffi_signet_mobile_core_fn_init_callback_vtable_ntfylistener(const void *v) { vtable_ntfylistener = v; }

#define CHECKSUM(name, value) \
    uint16_t uniffi_signet_mobile_core_checksum_##name(void) { return (uint16_t)(value); }
CHECKSUM(func_assemble_signed_statement, 21822)
CHECKSUM(func_build_approval_bytes, 13870)
CHECKSUM(func_build_callback_body, -20388)
CHECKSUM(func_build_callback_body_with_approval_proof, -7722)
CHECKSUM(func_build_callback_body_with_statement, 22085)
CHECKSUM(func_build_returned_signature_json, 14340)
CHECKSUM(func_build_sealed_decision, -13056)
CHECKSUM(func_check_ssh_destination_for_signing, 23606)
CHECKSUM(func_decision_route_hex, -14189)
CHECKSUM(func_decision_statement, 1744)
CHECKSUM(func_decode_sign_payload_data, -23425)
CHECKSUM(func_device_command_result_route_hex, -9625)
CHECKSUM(func_device_command_route_hex, 31540)
CHECKSUM(func_device_command_signing_bytes, -8765)
CHECKSUM(func_device_command_statement, 26641)
CHECKSUM(func_enroll_via_reflector, 27334)
CHECKSUM(func_enrollment_selector, 985)
CHECKSUM(func_enrollment_tag, -9523)
CHECKSUM(func_enrollment_tag_with_approval, -28007)
CHECKSUM(func_fetch_offer, -16749)
CHECKSUM(func_fetch_offer_direct, 16662)
CHECKSUM(func_fetch_offer_via_reflector, -13596)
CHECKSUM(func_grant_statement, -25630)
CHECKSUM(func_new_in_memory_device_key, 32464)
CHECKSUM(func_open_channel_pull, -19850)
CHECKSUM(func_open_reflector_pull, 7550)
CHECKSUM(func_open_reflector_request, -12172)
CHECKSUM(func_openpgp_export_assemble, 18562)
CHECKSUM(func_openpgp_export_prepare, 31491)
CHECKSUM(func_openpgp_fingerprint, 23541)
CHECKSUM(func_openpgp_keygrip, 23618)
CHECKSUM(func_parse_direct_command_result, -21904)
CHECKSUM(func_parse_enrollment_uri, -9383)
CHECKSUM(func_parse_short_invite, -15618)
CHECKSUM(func_relay_channel, 21046)
CHECKSUM(func_required_key_matches_ed25519, 23099)
CHECKSUM(func_seal_to, 17155)
CHECKSUM(func_sealed_device_command, -8500)
CHECKSUM(func_signed_device_command_json, 13644)
CHECKSUM(func_ssh_ed25519_blob, 16892)
CHECKSUM(func_ssh_install_authorized_key, -3663)
CHECKSUM(func_ssh_read_host_key, -29395)
CHECKSUM(func_statement_signing_bytes, -2360)
CHECKSUM(func_summarize_request, -26758)
CHECKSUM(func_unseal_with_secret, -4083)
CHECKSUM(func_x25519_public_from_secret, -2547)
CHECKSUM(method_devicekey_public_key_bytes, -26359)
CHECKSUM(method_devicekey_sign, 17568)
CHECKSUM(method_inboxlistener_on_changed, -29005)
CHECKSUM(method_ntfylistener_on_event, 19055)

__attribute__((constructor)) static void init(void) {
    if (sodium_init() < 0) abort();
    curl_global_init(CURL_GLOBAL_DEFAULT);
    ssh_init();
}

/* ---- links ---- */
static char *query_param(const char *uri, const char *name) {
    const char *p = strchr(uri, '?');
    size_t nl = strlen(name);
    for (p = p ? p + 1 : ""; *p;) {
        size_t len = strcspn(p, "&#");
        if (len > nl && p[nl] == '=' && !strncmp(p, name, nl)) {
            char *o = A(malloc(len)), *q = o;
            for (const char *s = p + nl + 1; s < p + len; s++) {
                if (*s == '%' && s + 2 < p + len && isxdigit((unsigned char)s[1]) && isxdigit((unsigned char)s[2])) {
                    char h[3] = {s[1], s[2], 0};
                    *q++ = (char)strtol(h, NULL, 16);
                    s += 2;
                } else *q++ = *s;
            }
            *q = 0;
            return o;
        }
        if (p[len] != '&') break;
        p += len + 1;
    }
    return NULL;
}

RustBuffer uniffi_signet_mobile_core_fn_func_parse_short_invite(RustBuffer uri_arg, RustCallStatus *st) {
    Buf o = {0};
    char *uri = arg_str(uri_arg), *endpoint = query_param(uri, "endpoint"), *secret = query_param(uri, "secret");
    if (strncmp(uri, "signet://invite?", 16)) fail(E_DECODE, "not a signet://invite link");
    else if (!endpoint || !*endpoint || !secret || !*secret) fail(E_DECODE, "invite link lacks endpoint or secret");
    else { put_str(&o, endpoint); put_str(&o, secret); }
    return finish(st, &o);
}

RustBuffer uniffi_signet_mobile_core_fn_func_parse_enrollment_uri(RustBuffer uri_arg, RustCallStatus *st) {
    static const char *names[] = {"base_url", "secret", "ntfy_server", "ntfy_topic", "daemon_ed25519",
                                  "daemon_x25519", "reflector_url", "name"};
    Buf o = {0};
    char *uri = arg_str(uri_arg), *v[8];
    for (int i = 0; i < 8; i++) v[i] = or_empty(query_param(uri, names[i]));
    if (strncmp(uri, "signet://enroll?", 16)) fail(E_DECODE, "not a signet://enroll link");
    else if (!*v[1]) fail(E_ENROLL_SECRET, "enrollment link lacks the secret");
    else if (!*v[4]) fail(E_DECODE, "enrollment link lacks daemon_ed25519");
    else if (!*v[0] && !*v[6]) fail(E_DECODE, "enrollment link names neither base_url nor reflector_url");
    else for (int i = 0; i < 8; i++) put_str(&o, v[i]);
    return finish(st, &o);
}

/* ---- enrolment ---- */
static void enroll_key(const char *secret, uint8_t ek[32]) { sha256_free(ek, lp(2, S("signet-enroll-key"), S(secret))); }
static char *selector_of(const char *secret) {
    uint8_t h[32];
    sha256_free(h, lp(2, S("signet-enroll-selector"), S(secret)));
    return b64(h, 16, sodium_base64_VARIANT_URLSAFE_NO_PADDING);
}

RustBuffer uniffi_signet_mobile_core_fn_func_enrollment_selector(RustBuffer secret, RustCallStatus *st) {
    Buf o = {0};
    put_raw(&o, selector_of(arg_str(secret)));
    return finish(st, &o);
}

static RustBuffer enrollment_tag(const char *secret, Bytes ed, Bytes x, Bytes daemon, const Bytes *approval,
                                 RustCallStatus *st) {
    uint8_t ek[32], tag[32];
    Buf m = approval ? lp(5, S("signet-enroll-tag"), BY(ed), BY(x), BY(daemon), BY(*approval))
                     : lp(4, S("signet-enroll-tag"), BY(ed), BY(x), BY(daemon));
    Buf o = {0};
    enroll_key(secret, ek);
    crypto_auth_hmacsha256(tag, m.p, m.n, ek);
    free(m.p);
    put_bytes(&o, tag, 32);
    return finish(st, &o);
}
RustBuffer uniffi_signet_mobile_core_fn_func_enrollment_tag(RustBuffer secret, RustBuffer ed, RustBuffer x,
                                                           RustBuffer daemon, RustCallStatus *st) {
    return enrollment_tag(arg_str(secret), arg_bytes(ed), arg_bytes(x), arg_bytes(daemon), NULL, st);
}
RustBuffer uniffi_signet_mobile_core_fn_func_enrollment_tag_with_approval(RustBuffer secret, RustBuffer ed,
                                                                         RustBuffer x, RustBuffer daemon,
                                                                         RustBuffer approval, RustCallStatus *st) {
    Bytes a = arg_bytes(approval);
    return enrollment_tag(arg_str(secret), arg_bytes(ed), arg_bytes(x), arg_bytes(daemon), &a, st);
}

/* Checks the offer's mac and writes the VerifiedOffer record. */
static int verify_offer(const char *json, const char *secret, Buf *o) {
    static const char *names[] = {"daemon_ed25519_pubkey_b64", "daemon_x25519_pubkey_b64", "connection_name",
                                  "ntfy_server", "ntfy_topic"};
    char *v[5], *sel = selector_of(secret);
    uint8_t ek[32], mac[32];
    for (int i = 0; i < 5; i++)
        if (!(v[i] = jstring(json, names[i]))) return fail(E_PROTOCOL, "pairing offer lacks %s", names[i]);
    Bytes given = unb64(or_empty(jstring(json, "mac")), sodium_base64_VARIANT_ORIGINAL);
    Buf m = lp(7, S("signet-offer"), S(sel), S(v[0]), S(v[1]), S(v[2]), S(v[3]), S(v[4]));
    enroll_key(secret, ek);
    crypto_auth_hmacsha256(mac, m.p, m.n, ek);
    free(m.p);
    if (given.n != 32 || sodium_memcmp(mac, given.p, 32))
        return fail(E_ENROLL_SECRET, "the pairing offer does not match this invitation's secret");
    for (int i = 0; i < 5; i++) put_str(o, v[i]);
    return 1;
}

uint64_t uniffi_signet_mobile_core_fn_func_fetch_offer_direct(RustBuffer endpoint_arg, RustBuffer secret_arg) {
    RustCallStatus st = {0};
    Buf o = {0}, resp = {0};
    char *endpoint = arg_str(endpoint_arg), *secret = arg_str(secret_arg);
    long code = http(url_join(endpoint, "/v1/enroll/offer?selector=", selector_of(secret)), NULL, &resp);
    if (code && code != 200) fail(E_HTTP_STATUS, "pairing offer request answered %ld", code);
    else if (code) verify_offer((char *)resp.p, secret, &o);
    free(resp.p);
    RustBuffer r = finish(&st, &o);
    return future(st, r);
}

uint64_t uniffi_signet_mobile_core_fn_func_fetch_offer_via_reflector(RustBuffer reflector_arg, RustBuffer secret_arg,
                                                                    uint64_t timeout_secs) {
    RustCallStatus st = {0};
    Buf o = {0}, resp = {0};
    char *reflector = arg_str(reflector_arg), *secret = arg_str(secret_arg);
    if (reflector_wait(reflector, route_hex("signet-route-offer", selector_of(secret)), timeout_secs, &resp))
        verify_offer((char *)resp.p, secret, &o);
    free(resp.p);
    RustBuffer r = finish(&st, &o);
    return future(st, r);
}

uint64_t uniffi_signet_mobile_core_fn_func_enroll_via_reflector(RustBuffer request) {
    RustCallStatus st = {0};
    Buf o = {0}, body = {0}, sealed = {0}, resp = {0};
    Rd r = {request.data, request.len};
    A(request.data);
    char *reflector = rd_str(&r), *secret = rd_str(&r), *selector = rd_str(&r), *ed = rd_str(&r), *x = rd_str(&r),
         *tag = rd_str(&r), *name = rd_str(&r), *approval = rd_str(&r);
    Bytes daemon_ed = rd_bytes(&r), daemon_x = rd_bytes(&r), device_secret = rd_bytes(&r);
    uint64_t timeout_secs = rd_u64(&r);
    (void)secret;
    jf(&body, "{\"selector\":%s,\"ed25519_pubkey_b64\":%s,\"x25519_pubkey_b64\":%s,\"tag\":%s,\"device_name\":%s",
       selector, ed, x, tag, name);
    if (*approval) jf(&body, ",\"approval_p256_pubkey_b64\":%s", approval);
    put_raw(&body, "}");
    if (seal(daemon_x, body.p, body.n, &sealed)) {
        Bytes post = {sealed.p, sealed.n};
        long code = http(url_join(reflector, "/v1/relay/decision?route=", route_hex("signet-route-enroll", selector)),
                         &post, &resp);
        if (code && (code < 200 || code > 299)) fail(E_HTTP_STATUS, "reflector refused the enrollment (%ld)", code);
        else if (code && reflector_wait(reflector, route_hex("signet-route-enroll-reply", selector), timeout_secs, &resp)) {
            Bytes opened = unseal(device_secret, (Bytes){resp.p, resp.n});
            const char *payload = opened.p ? open_signed(opened, daemon_ed) : NULL;
            char *type = payload ? or_empty(jstring(payload, "type")) : "";
            if (!strcmp(type, "enrolled")) {
                put_str(&o, or_empty(jstring(payload, "device_id")));
                put_str(&o, or_empty(jstring(payload, "connection_name")));
            } else if (payload) {
                fail(E_ENROLL_SECRET, "%s", !strcmp(type, "error") ? or_empty(jstring(payload, "message"))
                                                                     : "unexpected enrollment reply");
            }
        }
    }
    free(body.p);
    free(sealed.p);
    free(resp.p);
    RustBuffer res = finish(&st, &o);
    return future(st, res);
}

/* ---- relay channel, routes, what the daemon sends ---- */
RustBuffer uniffi_signet_mobile_core_fn_func_relay_channel(RustBuffer secret_arg, RustBuffer public_arg,
                                                          RustCallStatus *st) {
    Bytes secret = arg_bytes(secret_arg), pub = arg_bytes(public_arg);
    uint8_t z[32], id[32], bearer[32];
    Buf o = {0};
    if (secret.n != 32 || pub.n != 32) fail(E_PROTOCOL, "X25519 keys must be 32 bytes");
    else if (crypto_scalarmult(z, secret.p, pub.p) != 0) fail(E_PROTOCOL, "unusable daemon X25519 key");
    else {
        sha256_free(id, lp(2, S("signet-relay-channel"), z, (size_t)32));
        sha256_free(bearer, lp(2, S("signet-relay-bearer"), z, (size_t)32));
        put_str(&o, hex(id, 32));
        put_str(&o, hex(bearer, 32));
    }
    return finish(st, &o);
}

RustBuffer uniffi_signet_mobile_core_fn_func_decision_route_hex(RustBuffer request_id, RustCallStatus *st) {
    Buf o = {0};
    put_raw(&o, route_hex("signet-route-decision", arg_str(request_id)));
    return finish(st, &o);
}
RustBuffer uniffi_signet_mobile_core_fn_func_device_command_route_hex(RustBuffer device_id, RustCallStatus *st) {
    Buf o = {0};
    put_raw(&o, route_hex("signet-route-device-command", arg_str(device_id)));
    return finish(st, &o);
}

RustBuffer uniffi_signet_mobile_core_fn_func_device_command_result_route_hex(RustBuffer device_id, RustBuffer command_id,
                                                                         RustCallStatus *st) {
    char *device = arg_str(device_id), *command = arg_str(command_id);
    uint8_t h[32];
    Buf o = {0};
    sha256_free(h, lp(3, S("signet-route-device-command-result"), S(device), S(command)));
    put_raw(&o, hex(h, 32));
    return finish(st, &o);
}

static void put_command_result(Buf *o, const char *p) {
    put_str(o, or_empty(jstring(p, "command_id")));
    put_str(o, or_empty(jstring(p, "device_id")));
    put_u8(o, jbool(p, "ok"));
    put_str(o, or_empty(jstring(p, "message")));
    put_str(o, or_empty(jraw(p, "data")));
}

RustBuffer uniffi_signet_mobile_core_fn_func_open_reflector_pull(RustBuffer envelope, RustBuffer daemon_pub,
                                                                RustBuffer device_secret, RustCallStatus *st) {
    static const char *strings[] = {"request_id", "category", "title", "body"};
    static const char *objects[] = {"intent", "context", "required_key_ref", "sign_payload"};
    static const char *tail[] = {"challenge", "expires_at", "callback_url", "hmac_token", "content_hash"};
    Bytes daemon = arg_bytes(daemon_pub), opened = unseal(arg_bytes(device_secret), arg_bytes(envelope));
    const char *p = opened.p ? open_signed(opened, daemon) : NULL;
    char *type = p ? or_empty(jstring(p, "type")) : "";
    Buf o = {0};
    if (!p) {
    } else if (!strcmp(type, "request")) {
        put_be32(&o, 1);
        for (int i = 0; i < 4; i++) put_str(&o, or_empty(jstring(p, strings[i])));
        for (int i = 0; i < 4; i++) {
            char *v = jraw(p, objects[i]);
            put_str(&o, v ? v : i == 1 ? "{}" : "");
        }
        for (int i = 0; i < 5; i++) put_str(&o, or_empty(jstring(p, tail[i])));
        put_u8(&o, jbool(p, "canonical"));
    } else if (!strcmp(type, "cancel")) {
        put_be32(&o, 2);
    } else if (!strcmp(type, "receipt")) {
        put_be32(&o, 4);
        put_str(&o, or_empty(jstring(p, "request_id")));
        put_str(&o, or_empty(jstring(p, "device_id")));
        put_str(&o, or_empty(jstring(p, "decision_hash")));
        put_str(&o, or_empty(jstring(p, "status")));
    } else if (!strcmp(type, "command_result")) {
        put_be32(&o, 5);
        put_command_result(&o, p);
    } else {
        put_be32(&o, 3);
    }
    return finish(st, &o);
}

RustBuffer uniffi_signet_mobile_core_fn_func_parse_direct_command_result(RustBuffer body, RustBuffer daemon_pub,
                                                                        RustCallStatus *st) {
    Buf o = {0};
    const char *p = open_signed(arg_bytes(body), arg_bytes(daemon_pub));
    if (p && strcmp(or_empty(jstring(p, "type")), "command_result")) fail(E_PROTOCOL, "not a command result");
    else if (p) put_command_result(&o, p);
    return finish(st, &o);
}

/* ---- what the phone sends ---- */
static int check_json(const char *what, const char *text) {
    return !*text || is_json(text) ? 1 : fail(E_PROTOCOL, "%s is not JSON", what);
}
static void callback_body(Buf *o, const char *request_id, int approved, const char *echo, const char *hash,
                          const char *signature_json) {
    if (!check_json("signature", signature_json)) return;
    jf(o, "{\"request_id\":%s,\"approved\":%b,\"challenge_echo\":%s,\"content_hash\":%s", request_id, approved,
       echo, hash);
    if (*signature_json) jf(o, ",\"signature\":%r", signature_json);
}
static RustBuffer bytes_result(Buf *body, RustCallStatus *st) {
    Buf o = {0};
    if (!err_tag) put_bytes(&o, body->p, body->n);
    free(body->p);
    return finish(st, &o);
}

RustBuffer uniffi_signet_mobile_core_fn_func_build_callback_body(RustBuffer request_id, int8_t approved,
                                                                RustBuffer echo, RustBuffer hash,
                                                                RustBuffer signature_json, RustCallStatus *st) {
    Buf b = {0};
    callback_body(&b, arg_str(request_id), approved, arg_str(echo), arg_str(hash), arg_str(signature_json));
    put_raw(&b, "}");
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_build_callback_body_with_approval_proof(
    RustBuffer request_id, int8_t approved, RustBuffer echo, RustBuffer hash, RustBuffer signature_json,
    RustBuffer approval_public_key_b64, RustBuffer approval_sig_hex, RustCallStatus *st) {
    Buf b = {0};
    callback_body(&b, arg_str(request_id), approved, arg_str(echo), arg_str(hash), arg_str(signature_json));
    jf(&b, ",\"approval_proof\":{\"public_key_b64\":%s,\"sig_hex\":%s}}", arg_str(approval_public_key_b64),
       arg_str(approval_sig_hex));
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_build_callback_body_with_statement(
    RustBuffer request_id, int8_t approved, RustBuffer echo, RustBuffer hash, RustBuffer signature_json,
    RustBuffer signed_statement, RustBuffer extra_arg, RustCallStatus *st) {
    Buf b = {0};
    Bytes statement = arg_bytes(signed_statement), extra = arg_bytes(extra_arg);
    callback_body(&b, arg_str(request_id), approved, arg_str(echo), arg_str(hash), arg_str(signature_json));
    jf(&b, ",\"statement\":%s", b64(statement.p, statement.n, sodium_base64_VARIANT_ORIGINAL));
    if (extra.n) jf(&b, ",\"extra\":%s", b64(extra.p, extra.n, sodium_base64_VARIANT_ORIGINAL));
    put_raw(&b, "}");
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_build_approval_bytes(RustBuffer request_id, int8_t approved,
                                                                 RustBuffer echo, RustBuffer hash,
                                                                 RustBuffer signature_json, RustCallStatus *st) {
    char *id = arg_str(request_id), *e = arg_str(echo), *h = arg_str(hash), *sig = arg_str(signature_json);
    Buf b = lp(6, S("signet-approval"), S(id), S(approved ? "1" : "0"), S(e), S(h), S(sig));
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_build_sealed_decision(RustBuffer request_id, RustBuffer device_id,
                                                                  RustBuffer sig_hex, RustBuffer body_arg,
                                                                  RustBuffer daemon_x25519, RustCallStatus *st) {
    Buf j = {0}, sealed = {0};
    Bytes body = arg_bytes(body_arg);
    jf(&j, "{\"request_id\":%s,\"device_id\":%s,\"sig\":%s,\"body\":%s}", arg_str(request_id), arg_str(device_id),
       arg_str(sig_hex), b64(body.p, body.n, sodium_base64_VARIANT_ORIGINAL));
    seal(arg_bytes(daemon_x25519), j.p, j.n, &sealed);
    free(j.p);
    return bytes_result(&sealed, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_sealed_device_command(RustBuffer device_id, RustBuffer signed_statement,
                                                                  RustBuffer daemon_x25519, RustCallStatus *st) {
    Buf j = {0}, sealed = {0};
    Bytes statement = arg_bytes(signed_statement);
    jf(&j, "{\"device_id\":%s,\"statement\":%s}", arg_str(device_id),
       b64(statement.p, statement.n, sodium_base64_VARIANT_ORIGINAL));
    seal(arg_bytes(daemon_x25519), j.p, j.n, &sealed);
    free(j.p);
    return bytes_result(&sealed, st);
}

/* ---- statements ---- */
static char *key_b64(Bytes k) { return b64(k.p, k.n, sodium_base64_VARIANT_ORIGINAL); }

RustBuffer uniffi_signet_mobile_core_fn_func_decision_statement(RustBuffer hash, RustBuffer daemon, RustBuffer algo,
                                                               RustBuffer signer, int8_t approved, int64_t expires_at,
                                                               RustBuffer signature_json_arg, RustCallStatus *st) {
    Buf b = {0};
    char *signature_json = arg_str(signature_json_arg);
    if (check_json("signature", signature_json)) {
        jf(&b, "{\"v\":1,\"kind\":\"decision\",\"content_hash\":%s,\"daemon\":%s,\"signer_algo\":%s,\"signer\":%s,"
               "\"approved\":%b,\"expires_at\":%l",
           arg_str(hash), key_b64(arg_bytes(daemon)), arg_str(algo), key_b64(arg_bytes(signer)), approved, expires_at);
        if (*signature_json) jf(&b, ",\"signature\":%r", signature_json);
        put_raw(&b, "}");
    }
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_grant_statement(RustBuffer hash, RustBuffer daemon, RustBuffer algo,
                                                            RustBuffer signer, RustBuffer caveats, int64_t expires_at,
                                                            int32_t max_uses, RustCallStatus *st) {
    Buf b = {0};
    Rd r = {caveats.data, caveats.len};
    A(caveats.data);
    uint32_t n = r.n >= 4 ? be32(r.p) : 0;
    r.p += 4, r.n = r.n >= 4 ? r.n - 4 : 0;
    jf(&b, "{\"v\":1,\"kind\":\"grant\",\"content_hash\":%s,\"daemon\":%s,\"signer_algo\":%s,\"signer\":%s,\"caveats\":[",
       arg_str(hash), key_b64(arg_bytes(daemon)), arg_str(algo), key_b64(arg_bytes(signer)));
    for (uint32_t i = 0; i < n && r.n; i++) {
        char *field = rd_str(&r), *op = rd_str(&r), *value = rd_str(&r);
        jf(&b, "%r{\"field\":%s,\"op\":%s,\"value\":%s}", i ? "," : "", field, op, value);
    }
    jf(&b, "],\"expires_at\":%l,\"max_uses\":%l}", expires_at, (int64_t)max_uses);
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_device_command_statement(RustBuffer device, RustBuffer daemon,
                                                                     RustBuffer request_id, int64_t timestamp,
                                                                     RustBuffer command_arg, RustCallStatus *st) {
    Buf b = {0};
    char *command = arg_str(command_arg);
    if (!*command || !is_json(command)) fail(E_PROTOCOL, "command is not JSON");
    else jf(&b, "{\"v\":1,\"kind\":\"device_command\",\"device\":%s,\"daemon\":%s,\"request_id\":%s,\"timestamp\":%l,"
                "\"command\":%r}",
            key_b64(arg_bytes(device)), key_b64(arg_bytes(daemon)), arg_str(request_id), timestamp, command);
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_statement_signing_bytes(RustBuffer statement, RustCallStatus *st) {
    Bytes s = arg_bytes(statement);
    Buf b = lp(2, S("signet-statement"), BY(s));
    return bytes_result(&b, st);
}

RustBuffer uniffi_signet_mobile_core_fn_func_assemble_signed_statement(RustBuffer statement, RustBuffer signature,
                                                                      RustCallStatus *st) {
    Bytes s = arg_bytes(statement), sig = arg_bytes(signature);
    Buf b = lp(2, BY(s), BY(sig));
    return bytes_result(&b, st);
}

/* ---- keys and payloads inside a request ---- */
RustBuffer uniffi_signet_mobile_core_fn_func_decode_sign_payload_data(RustBuffer payload, RustCallStatus *st) {
    Buf b = {0};
    char *data = jstring(arg_str(payload), "data");
    Bytes d = data ? unb64(data, sodium_base64_VARIANT_ORIGINAL) : (Bytes){0};
    if (!d.p) fail(E_DECODE, "sign payload has no base64 data");
    else put(&b, d.p, d.n);
    return bytes_result(&b, st);
}

static Bytes required_key(const char *ref) {
    char *k = jstring(ref, "public_key_b64");
    return k ? unb64(k, sodium_base64_VARIANT_ORIGINAL) : (Bytes){0};
}
int8_t uniffi_signet_mobile_core_fn_func_required_key_matches_ed25519(RustBuffer ref, RustBuffer candidate,
                                                                     RustCallStatus *st) {
    Bytes want = required_key(arg_str(ref)), have = arg_bytes(candidate);
    int8_t match = want.n == 32 && have.n == 32 && !memcmp(want.p, have.p, 32);
    Buf none = {0};
    finish(st, &none);
    return match;
}

RustBuffer uniffi_signet_mobile_core_fn_func_build_returned_signature_json(RustBuffer ref, RustBuffer sig_hex,
                                                                          RustCallStatus *st) {
    Buf o = {0};
    jf(&o, "{\"public_key_b64\":%s,\"signature_hex\":%s}", or_empty(jstring(arg_str(ref), "public_key_b64")),
       arg_str(sig_hex));
    return finish(st, &o);
}

/* SSH wire string. */
static int wire_string(Bytes *in, Bytes *out) {
    if (in->n < 4 || be32(in->p) > in->n - 4) return 0;
    *out = (Bytes){in->p + 4, be32(in->p)};
    in->p += 4 + out->n;
    in->n -= 4 + out->n;
    return 1;
}
static int is_name(Bytes b, const char *name) { return b.n == strlen(name) && !memcmp(b.p, name, b.n); }
static int ed25519_blob(Bytes blob, Bytes *key) {
    Bytes type;
    return wire_string(&blob, &type) && is_name(type, "ssh-ed25519") && wire_string(&blob, key) && key->n == 32 && !blob.n;
}

enum { INVALID_BINDING = 1, MISSING_POLICY = 2 };
RustBuffer uniffi_signet_mobile_core_fn_func_check_ssh_destination_for_signing(RustBuffer payload_arg, RustBuffer ref,
                                                                              RustBuffer evidence, RustBuffer policy_arg,
                                                                              RustCallStatus *st) {
    Buf o = {0};
    char *payload = arg_str(payload_arg), *data_b64 = jstring(payload, "data");
    Bytes want = required_key(arg_str(ref)), binding = arg_bytes(evidence);
    Bytes host_blob, session, sig_blob, host_key, sig_type, sig, data = {0};
    Bytes data_session, user, service, method, algo, user_key_blob, user_key;
    Rd pr = {policy_arg.data, policy_arg.len};
    A(policy_arg.data);
    int has_policy = pr.n && pr.p[0] == 1;
    pr.p++, pr.n = pr.n ? pr.n - 1 : 0;
    Bytes pinned = has_policy ? rd_bytes(&pr) : (Bytes){0};
    char *remote_user = has_policy ? rd_str(&pr) : "", *label = has_policy ? rd_str(&pr) : "";
    int reason = 0;

    if (data_b64) data = unb64(data_b64, sodium_base64_VARIANT_ORIGINAL);
    Bytes d = data;
    if (!wire_string(&binding, &host_blob) || !wire_string(&binding, &session) || !wire_string(&binding, &sig_blob) ||
        !ed25519_blob(host_blob, &host_key) || !wire_string(&sig_blob, &sig_type) || !is_name(sig_type, "ssh-ed25519") ||
        !wire_string(&sig_blob, &sig) || sig.n != 64)
        reason = INVALID_BINDING;
    else if (!has_policy || host_blob.n != pinned.n || memcmp(host_blob.p, pinned.p, pinned.n))
        reason = MISSING_POLICY;
    else if (crypto_sign_verify_detached(sig.p, session.p, session.n, host_key.p) != 0)
        reason = INVALID_BINDING;
    else if (!d.p || !wire_string(&d, &data_session) || d.n < 1 || d.p[0] != 50 || (d.p++, d.n--, 0) ||
             !wire_string(&d, &user) || !wire_string(&d, &service) || !wire_string(&d, &method) ||
             !is_name(method, "publickey") || d.n < 1 || (d.p++, d.n--, 0) || !wire_string(&d, &algo) ||
             !wire_string(&d, &user_key_blob) || d.n || data_session.n != session.n ||
             memcmp(data_session.p, session.p, session.n))
        reason = INVALID_BINDING;
    else if (!is_name(user, remote_user))
        reason = MISSING_POLICY;
    else if (want.p && (!ed25519_blob(user_key_blob, &user_key) || want.n != 32 || memcmp(user_key.p, want.p, 32)))
        reason = INVALID_BINDING;

    if (reason) {
        put_be32(&o, 2);
        put_be32(&o, reason);
    } else {
        uint8_t h[32];
        crypto_hash_sha256(h, host_blob.p, host_blob.n);
        char fingerprint[64];
        snprintf(fingerprint, sizeof fingerprint, "SHA256:%s", b64(h, 32, sodium_base64_VARIANT_ORIGINAL_NO_PADDING));
        put_be32(&o, 1);
        put_str(&o, label);
        put_str(&o, remote_user);
        put_str(&o, fingerprint);
        put_str(&o, hex(session.p, session.n));
        put_bytes(&o, data.p, data.n);
    }
    return finish(st, &o);
}

/* ---- request summary ---- */
static char *humanize(const char *s, size_t n) {
    char *o = A(malloc(n + 1));
    for (size_t i = 0; i < n; i++) o[i] = s[i] == '_' || s[i] == '-' ? ' ' : s[i];
    o[n] = 0;
    if (n) o[0] = toupper((unsigned char)o[0]);
    return o;
}
static char *trimmed(const char *s, size_t n) {
    while (n && isspace((unsigned char)*s)) s++, n--;
    while (n && isspace((unsigned char)s[n - 1])) n--;
    char *o = A(malloc(n + 1));
    memcpy(o, s, n);
    o[n] = 0;
    return o;
}
RustBuffer uniffi_signet_mobile_core_fn_func_summarize_request(RustBuffer category_arg, RustBuffer title_arg,
                                                              RustBuffer body_arg, RustBuffer context_arg,
                                                              RustBuffer intent_arg, RustCallStatus *st) {
    Buf o = {0}, details = {0};
    char *category = arg_str(category_arg), *title = trimmed(arg_str(title_arg), title_arg.len);
    char *body = arg_str(body_arg), *text = "", *intent = arg_str(intent_arg);
    (void)arg_str(context_arg);
    for (char *line = body; *line;) {
        size_t n = strcspn(line, "\n");
        if (*(text = trimmed(line, n))) break;
        line += n + (line[n] == '\n');
    }
    /* details: the intent's plain members, "Name: value" */
    const char *k, *v, *s = intent;
    size_t kn;
    uint32_t count = 0;
    while (*intent && (s = jmember(s, &k, &kn, &v))) {
        char *value = *v == '"' ? jstr(v) : *v == '{' || *v == '[' || !strncmp(v, "null", 4) ? NULL
                                                                                                : trimmed(v, s - v);
        if (!value || !*value) continue;
        char *line = A(malloc(kn + strlen(value) + 3));
        sprintf(line, "%s: %s", humanize(k, kn), value);
        put_str(&details, line);
        count++;
    }
    put_str(&o, *title ? title : *category ? humanize(category, strlen(category)) : "Request");
    put_str(&o, text);
    put_be32(&o, count);
    put(&o, details.p, details.n);
    free(details.p);
    return finish(st, &o);
}

/* ---- OpenPGP (v4, EdDSA legacy over Ed25519) ---- */
static const uint8_t ED25519_OID[] = {0x2B, 0x06, 0x01, 0x04, 0x01, 0xDA, 0x47, 0x0F, 0x01};
typedef struct { Buf key, hashed; uint8_t fpr[20], digest[32]; } Pgp;

static int pgp_prepare(Pgp *g, Bytes pub, const char *uid, uint32_t created) {
    Buf h = {0};
    if (pub.n != 32) return fail(E_DECODE, "OpenPGP export needs a 32-byte Ed25519 key, not %zu bytes", pub.n);
    *g = (Pgp){0};
    put_u8(&g->key, 4);                                                      /* version */
    put_be32(&g->key, created);
    put_u8(&g->key, 22);                                                     /* EdDSA */
    put_u8(&g->key, sizeof ED25519_OID);
    put(&g->key, ED25519_OID, sizeof ED25519_OID);
    put_be16(&g->key, 263);                                                  /* MPI bits of 0x40 || key */
    put_u8(&g->key, 0x40);
    put(&g->key, pub.p, 32);
    put_u8(&h, 0x99);
    put_be16(&h, g->key.n);
    put(&h, g->key.p, g->key.n);
    SHA1(h.p, h.n, g->fpr);
    /* certification: version, positive certification, EdDSA, SHA-256, hashed subpackets */
    put(&g->hashed, (uint8_t[]){4, 0x13, 22, 8}, 4);
    put_be16(&g->hashed, 6 + 23 + 3);
    put(&g->hashed, (uint8_t[]){5, 2}, 2);                                   /* creation time */
    put_be32(&g->hashed, created);
    put(&g->hashed, (uint8_t[]){22, 33, 4}, 3);                              /* issuer fingerprint */
    put(&g->hashed, g->fpr, 20);
    put(&g->hashed, (uint8_t[]){2, 27, 0x03}, 3);                            /* key flags: certify, sign */
    put_u8(&h, 0xB4);
    put_be32(&h, strlen(uid));
    put_raw(&h, uid);
    put(&h, g->hashed.p, g->hashed.n);
    put(&h, (uint8_t[]){4, 0xFF}, 2);
    put_be32(&h, g->hashed.n);
    crypto_hash_sha256(g->digest, h.p, h.n);
    free(h.p);
    return 1;
}
static void pgp_free(Pgp *g) { free(g->key.p); free(g->hashed.p); }

static char *keygrip(Bytes pub) {
    static const char *params[] = {
        "p", "7fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffed",
        "a", "01",
        "b", "2dfc9311d490018c7338bf8688861767ff8ff5b2bebe27548a14b235eca6874a",
        "g", "04216936d3cd6e53fec0a4e231fdd6dc5c692cc7609525a7b2c9562d608f25d51a"
             "6666666666666666666666666666666666666666666666666666666666666658",
        "n", "1000000000000000000000000000000014def9dea2f79cd65812631a5cf5d3ed"};
    Buf s = {0};
    uint8_t v[65], grip[20];
    char head[16];
    size_t n;
    for (int i = 0; i < 5; i++) {
        sodium_hex2bin(v, sizeof v, params[2 * i + 1], strlen(params[2 * i + 1]), NULL, &n, NULL);
        snprintf(head, sizeof head, "(1:%s%zu:", params[2 * i], n);
        put_raw(&s, head);
        put(&s, v, n);
        put_raw(&s, ")");
    }
    put_raw(&s, "(1:q32:");
    put(&s, pub.p, 32);
    put_raw(&s, ")");
    SHA1(s.p, s.n, grip);
    free(s.p);
    char *h = hex(grip, 20);
    for (char *c = h; *c; c++) *c = toupper((unsigned char)*c);
    return h;
}

RustBuffer uniffi_signet_mobile_core_fn_func_openpgp_export_prepare(RustBuffer pub_arg, RustBuffer uid_arg,
                                                                   uint64_t created, RustCallStatus *st) {
    Bytes pub = arg_bytes(pub_arg);
    Buf o = {0};
    Pgp g;
    if (pgp_prepare(&g, pub, arg_str(uid_arg), (uint32_t)created)) {
        char *fpr = hex(g.fpr, 20);
        for (char *c = fpr; *c; c++) *c = toupper((unsigned char)*c);
        put_bytes(&o, g.digest, 32);
        put_str(&o, keygrip(pub));
        put_str(&o, fpr);
        pgp_free(&g);
    }
    return finish(st, &o);
}

static void put_mpi(Buf *b, const uint8_t *p, size_t n) {
    while (n && !*p) p++, n--;
    unsigned bits = n ? (unsigned)(n - 1) * 8 : 0;
    for (unsigned top = n ? p[0] : 0; top; top >>= 1) bits++;
    put_be16(b, bits);
    put(b, p, n);
}
static void put_packet(Buf *b, int tag, const Buf *body) {
    if (body->n < 256) { put_u8(b, 0x80 | tag << 2); put_u8(b, body->n); }
    else { put_u8(b, 0x80 | tag << 2 | 1); put_be16(b, body->n); }
    put(b, body->p, body->n);
}

RustBuffer uniffi_signet_mobile_core_fn_func_openpgp_export_assemble(RustBuffer pub_arg, RustBuffer uid_arg,
                                                                    uint64_t created, RustBuffer sig_arg,
                                                                    RustCallStatus *st) {
    Bytes pub = arg_bytes(pub_arg), sig = arg_bytes(sig_arg);
    char *uid = arg_str(uid_arg);
    Buf o = {0}, packets = {0}, u = {0}, s = {0};
    Pgp g;
    if (!pgp_prepare(&g, pub, uid, (uint32_t)created)) return finish(st, &o);
    if (sig.n != 64 || crypto_sign_verify_detached(sig.p, g.digest, 32, pub.p) != 0) {
        fail(E_SIGN_FAILURE, "the signature does not verify over the certification digest");
    } else {
        put_packet(&packets, 6, &g.key);
        put_raw(&u, uid);
        put_packet(&packets, 13, &u);
        put(&s, g.hashed.p, g.hashed.n);
        put_be16(&s, 10);
        put(&s, (uint8_t[]){9, 16}, 2);                                      /* issuer key ID */
        put(&s, g.fpr + 12, 8);
        put(&s, g.digest, 2);
        put_mpi(&s, sig.p, 32);
        put_mpi(&s, sig.p + 32, 32);
        put_packet(&packets, 2, &s);
        uint32_t crc = 0xB704CE;
        for (size_t i = 0; i < packets.n; i++) {
            crc ^= (uint32_t)packets.p[i] << 16;
            for (int j = 0; j < 8; j++) crc = (crc << 1) & 0x1000000 ? (crc << 1) ^ 0x1864CFB : crc << 1;
        }
        uint8_t crc_bytes[3] = {crc >> 16, crc >> 8, crc};
        char *text = b64(packets.p, packets.n, sodium_base64_VARIANT_ORIGINAL);
        put_raw(&o, "-----BEGIN PGP PUBLIC KEY BLOCK-----\n\n");
        for (size_t i = 0, n = strlen(text); i < n; i += 64) {
            put(&o, text + i, n - i < 64 ? n - i : 64);
            put_raw(&o, "\n");
        }
        put_raw(&o, "=");
        put_raw(&o, b64(crc_bytes, 3, sodium_base64_VARIANT_ORIGINAL));
        put_raw(&o, "\n-----END PGP PUBLIC KEY BLOCK-----\n");
    }
    free(packets.p);
    free(u.p);
    free(s.p);
    pgp_free(&g);
    return finish(st, &o);
}

/* ---- SSH host key (libssh) ---- */
uint64_t uniffi_signet_mobile_core_fn_func_ssh_read_host_key(RustBuffer host_arg, int16_t port_arg) {
    RustCallStatus st = {0};
    Buf o = {0};
    char *host = arg_str(host_arg), *key_b64 = NULL;
    unsigned int port = (uint16_t)port_arg;
    long timeout = 10;
    int no = 0;
    ssh_key key = NULL;
    ssh_session s = ssh_new();
    ssh_options_set(s, SSH_OPTIONS_HOST, host);
    ssh_options_set(s, SSH_OPTIONS_PORT, &port);
    ssh_options_set(s, SSH_OPTIONS_TIMEOUT, &timeout);
    ssh_options_set(s, SSH_OPTIONS_PROCESS_CONFIG, &no);
    ssh_options_set(s, SSH_OPTIONS_HOSTKEYS, "ssh-ed25519");
    if (ssh_connect(s) != SSH_OK) fail(E_NETWORK, "%s:%u: %s", host, port, ssh_get_error(s));
    else if (ssh_get_server_publickey(s, &key) != SSH_OK || ssh_pki_export_pubkey_base64(key, &key_b64) != SSH_OK)
        fail(E_PROTOCOL, "%s:%u sent no usable host key", host, port);
    else {
        Bytes blob = unb64(key_b64, sodium_base64_VARIANT_ORIGINAL);
        uint8_t h[32];
        crypto_hash_sha256(h, blob.p, blob.n);
        char *line = A(malloc(strlen(key_b64) + 16)), *fingerprint = A(malloc(64));
        sprintf(line, "%s %s", ssh_key_type_to_char(ssh_key_type(key)), key_b64);
        sprintf(fingerprint, "SHA256:%s", b64(h, 32, sodium_base64_VARIANT_ORIGINAL_NO_PADDING));
        put_str(&o, line);
        put_str(&o, fingerprint);
    }
    ssh_string_free_char(key_b64);
    ssh_key_free(key);
    ssh_disconnect(s);
    ssh_free(s);
    RustBuffer r = finish(&st, &o);
    return future(st, r);
}
