package com.galdarel.app.signer

import org.json.JSONObject

/**
 * A request asks for a fresh YubiKey PIN, instead of reusing a remembered one,
 * when its requester context carries the flag with any value other than
 * `false`. A context that cannot be parsed fails closed and requires a fresh PIN.
 */
internal fun requestRequiresFreshYubiKeyPin(contextJson: String): Boolean {
    // Only a JSON boolean false opts out; null, "false" or 0 still demand a fresh PIN.
    return runCatching {
        val obj = JSONObject(contextJson)
        obj.has("signet.yubikey.require_fresh_pin.v1") &&
            obj.opt("signet.yubikey.require_fresh_pin.v1") != false
    }.getOrDefault(true)
}
