/*
 * Settings for one daemon; the key, reflector and device fields default to empty, and wake mode
 * defaults to Polling.
 */
package com.galdarel.app.data

data class DaemonConfig(
    val id: String,
    val label: String,
    val baseUrl: String,
    val ntfyServer: String,
    val ntfyTopic: String,
    val daemonEd25519Pubkey: String = "",
    val daemonX25519Pubkey: String = "",
    val reflectorUrl: String = "",
    val deviceId: String = "",
    val wakeMode: WakeMode = WakeMode.Polling,
)
