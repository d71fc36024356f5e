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
 * bytes). Bad links fail with MobileError DecodeFailure.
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
 *   Verified carries label, remote user, "SHA256:"+b64nopad(H(host_key_blob)), hex(session_id),
 *   and the userauth data.
 * OpenPGP: v4 public key packet, algorithm 22 (EdDSA legacy, curve Ed25519), user ID packet and
 *   positive certification (0x13, SHA-256) with hashed subpackets creation time, issuer
 *   fingerprint, key flags (certify+sign); fingerprint = 40 uppercase hex, keygrip = 40 uppercase
 *   hex as gpg computes them; digest = the SHA-256 the key signs (raw Ed25519 over the digest).
 * SSH host key: "ssh-ed25519 AAAA..." and "SHA256:..." of the server's Ed25519 host key (libssh).
 * HTTP paths this library calls: GET /v1/enroll/offer, GET /v1/relay/pending, POST /v1/relay/decision.
 */
#include <stdint.h>

uint32_t ffi_signet_mobile_core_uniffi_contract_version(void) { return 29; }
