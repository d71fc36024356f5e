/*
 * Binds the signet_mobile_core native library through JNA and exposes it as the lazily loaded
 * UniffiLib.INSTANCE. Loading first goes through IntegrityCheckingUniffiLib to run the
 * contract-version and checksum checks. It then loads the library again as UniffiLib and registers
 * the DeviceKey, InboxListener and NtfyListener callback vtables before the instance is handed
 * out. Synchronous calls take serialized RustBuffer.ByValue arguments plus a UniffiRustCallStatus
 * that native code fills in. Functions that return a Long and take no status hand back a future
 * handle, which is driven by the rust_future functions for its result type.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * JNA binds each declared function by its exact name to the native symbol of the same name, so
 * renaming or misspelling a function here only fails when that function is first called.
 */
internal interface UniffiLib : Library {
    companion object {
        /**
         * The lazy delegate uses Kotlin's default synchronized mode, so concurrent first callers
         * share one initialization; if a check or a registration throws, the value stays unset and
         * the next access runs the whole block again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            val componentName = "signet_mobile_core"
            // Both Native.load calls resolve the same library name; the first view exposes only
            // the integrity functions, so the checks run before any UniffiLib binding is created.
            Native.load(findLibraryName(componentName), IntegrityCheckingUniffiLib::class.java)
                .also { lib: IntegrityCheckingUniffiLib ->
                    uniffiCheckContractApiVersion(lib)
                    // Runs after the contract version check, on the same integrity-checking view.
                    uniffiCheckApiChecksums(lib)
                }
            // Load the actual library; the checks above throw if the contract or checksums are wrong
            val lib = Native.load(findLibraryName(componentName), UniffiLib::class.java)
            // The callback vtables are registered before lib is returned. Native code can then
            // call DeviceKey, InboxListener and NtfyListener implementations as soon as any caller
            // holds INSTANCE. The registration uses lib because the init_callback_vtable
            // functions are declared on UniffiLib.
            uniffiCallbackInterfaceDeviceKey.register(lib)
            uniffiCallbackInterfaceInboxListener.register(lib)
            uniffiCallbackInterfaceNtfyListener.register(lib)
            // lib is the value that lazy caches; the integrity-checking view from the first load
            // is not kept anywhere.
            lib
        }

        /**
         * Created on first access through UniffiCleaner.INSTANCE.create(); this initializer does
         * not read INSTANCE.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.INSTANCE.create()
        }
    }

    /**
     * The clone functions take an object Pointer and return a Pointer that the caller holds as its
     * own handle and later releases with the matching free function.
     */
    fun uniffi_signet_mobile_core_fn_clone_devicekey(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    fun uniffi_signet_mobile_core_fn_clone_inboxlistener(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    fun uniffi_signet_mobile_core_fn_clone_ntfylistener(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    /**
     * The free functions release a handle obtained earlier; after this call the same Pointer must
     * not be passed to any other function.
     */
    fun uniffi_signet_mobile_core_fn_free_devicekey(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_signet_mobile_core_fn_free_inboxlistener(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_signet_mobile_core_fn_free_ntfylistener(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * From here on, top-level functions take each argument as a serialized RustBuffer.ByValue and
     * report failure through uniffi_out_err, so a returned buffer is meaningful only when that
     * status reports success. Booleans such as approved cross as Byte, and timestamps and counters
     * cross as Long.
     */
    fun uniffi_signet_mobile_core_fn_func_assemble_signed_statement(`statement`: RustBuffer.ByValue,`signature`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_build_approval_bytes(`requestId`: RustBuffer.ByValue,`approved`: Byte,`challengeEcho`: RustBuffer.ByValue,`contentHash`: RustBuffer.ByValue,`signatureJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_build_callback_body(`requestId`: RustBuffer.ByValue,`approved`: Byte,`challengeEcho`: RustBuffer.ByValue,`contentHash`: RustBuffer.ByValue,`signatureJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes the same five arguments as build_callback_body, plus approvalPublicKeyB64 and
     * approvalSigHex as two more buffers.
     */
    fun uniffi_signet_mobile_core_fn_func_build_callback_body_with_approval_proof(`requestId`: RustBuffer.ByValue,`approved`: Byte,`challengeEcho`: RustBuffer.ByValue,`contentHash`: RustBuffer.ByValue,`signatureJson`: RustBuffer.ByValue,`approvalPublicKeyB64`: RustBuffer.ByValue,`approvalSigHex`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes the same five arguments as build_callback_body, plus signedStatement and extra as two
     * more buffers.
     */
    fun uniffi_signet_mobile_core_fn_func_build_callback_body_with_statement(`requestId`: RustBuffer.ByValue,`approved`: Byte,`challengeEcho`: RustBuffer.ByValue,`contentHash`: RustBuffer.ByValue,`signatureJson`: RustBuffer.ByValue,`signedStatement`: RustBuffer.ByValue,`extra`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_build_returned_signature_json(`requiredKeyRefJson`: RustBuffer.ByValue,`sigHex`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_build_sealed_decision(`requestId`: RustBuffer.ByValue,`deviceId`: RustBuffer.ByValue,`sigHex`: RustBuffer.ByValue,`bodyBytes`: RustBuffer.ByValue,`daemonX25519Pubkey`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_check_ssh_destination_for_signing(`signPayloadJson`: RustBuffer.ByValue,`requiredKeyRefJson`: RustBuffer.ByValue,`evidence`: RustBuffer.ByValue,`policy`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_decision_route_hex(`requestId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_decision_statement(`contentHash`: RustBuffer.ByValue,`daemonEd25519Pubkey`: RustBuffer.ByValue,`signerAlgo`: RustBuffer.ByValue,`signerPubkey`: RustBuffer.ByValue,`approved`: Byte,`expiresAt`: Long,`signatureJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_decode_sign_payload_data(`signPayloadJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_device_command_result_route_hex(`deviceId`: RustBuffer.ByValue,`commandId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_device_command_route_hex(`deviceId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_device_command_signing_bytes(`deviceId`: RustBuffer.ByValue,`commandId`: RustBuffer.ByValue,`sequence`: Long,`commandJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_device_command_statement(`devicePubkey`: RustBuffer.ByValue,`daemonEd25519Pubkey`: RustBuffer.ByValue,`requestId`: RustBuffer.ByValue,`timestamp`: Long,`commandJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Functions that return Long and have no uniffi_out_err, such as this one, start a native
     * async call and return its handle. The result and any error are then read through the
     * rust_future poll, complete and free functions.
     */
    fun uniffi_signet_mobile_core_fn_func_enroll_via_reflector(`request`: RustBuffer.ByValue,
    ): Long
    fun uniffi_signet_mobile_core_fn_func_enrollment_selector(`secret`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_enrollment_tag(`secret`: RustBuffer.ByValue,`ed25519Pubkey`: RustBuffer.ByValue,`x25519Pubkey`: RustBuffer.ByValue,`daemonId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_enrollment_tag_with_approval(`secret`: RustBuffer.ByValue,`ed25519Pubkey`: RustBuffer.ByValue,`x25519Pubkey`: RustBuffer.ByValue,`daemonId`: RustBuffer.ByValue,`approvalP256Sec1`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * timeoutMs is in milliseconds, while fetch_offer_via_reflector takes timeoutSeconds. A
     * 5-second limit is therefore 5000 here but 5 there, and fetch_offer_direct takes no timeout
     * at all.
     */
    fun uniffi_signet_mobile_core_fn_func_fetch_offer(`relayUrl`: RustBuffer.ByValue,`offerId`: RustBuffer.ByValue,`timeoutMs`: Long,
    ): Long
    fun uniffi_signet_mobile_core_fn_func_fetch_offer_direct(`relayUrl`: RustBuffer.ByValue,`offerId`: RustBuffer.ByValue,
    ): Long
    fun uniffi_signet_mobile_core_fn_func_fetch_offer_via_reflector(`relayUrl`: RustBuffer.ByValue,`offerId`: RustBuffer.ByValue,`timeoutSeconds`: Long,
    ): Long
    /**
     * Unlike decision_statement, this takes caveats and a maxUses count that crosses as a signed
     * 32-bit Int next to the Long expiresAt.
     */
    fun uniffi_signet_mobile_core_fn_func_grant_statement(`contentHash`: RustBuffer.ByValue,`daemonEd25519Pubkey`: RustBuffer.ByValue,`signerAlgo`: RustBuffer.ByValue,`signerPubkey`: RustBuffer.ByValue,`caveats`: RustBuffer.ByValue,`expiresAt`: Long,`maxUses`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns an object Pointer rather than a RustBuffer, so the result is a handle and must not
     * be passed to rustbuffer_free.
     */
    fun uniffi_signet_mobile_core_fn_func_new_in_memory_device_key(`seed`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    fun uniffi_signet_mobile_core_fn_func_open_channel_pull(`envelopeBytes`: RustBuffer.ByValue,`routeHex`: RustBuffer.ByValue,`daemonEd25519Pubkey`: RustBuffer.ByValue,`deviceX25519Secret`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_open_reflector_pull(`envelopeBytes`: RustBuffer.ByValue,`daemonEd25519Pubkey`: RustBuffer.ByValue,`deviceX25519Secret`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_open_reflector_request(`envelopeBytes`: RustBuffer.ByValue,`daemonEd25519Pubkey`: RustBuffer.ByValue,`deviceX25519Secret`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_openpgp_export_assemble(`pubkey`: RustBuffer.ByValue,`uid`: RustBuffer.ByValue,`createdAt`: Long,`signature`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_openpgp_export_prepare(`pubkey`: RustBuffer.ByValue,`uid`: RustBuffer.ByValue,`createdAt`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_openpgp_fingerprint(`pubkey`: RustBuffer.ByValue,`createdAt`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_openpgp_keygrip(`pubkey`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_parse_direct_command_result(`body`: RustBuffer.ByValue,`daemonEd25519Pubkey`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_parse_enrollment_uri(`uri`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_parse_short_invite(`invite`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_relay_channel(`deviceSecret`: RustBuffer.ByValue,`daemonPublic`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The Byte result carries a boolean answer rather than a serialized buffer.
     */
    fun uniffi_signet_mobile_core_fn_func_required_key_matches_ed25519(`requiredKeyRefJson`: RustBuffer.ByValue,`candidateEd25519Pubkey`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun uniffi_signet_mobile_core_fn_func_seal_to(`recipientPubBytes`: RustBuffer.ByValue,`plaintext`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_sealed_device_command(`deviceId`: RustBuffer.ByValue,`signedStatement`: RustBuffer.ByValue,`daemonX25519Pubkey`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_signed_device_command_json(`deviceId`: RustBuffer.ByValue,`commandId`: RustBuffer.ByValue,`sequence`: Long,`commandJson`: RustBuffer.ByValue,`signature`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_ssh_ed25519_blob(`rawPubkey`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * port crosses as a 16-bit Short, so only ports in that range can be expressed.
     */
    fun uniffi_signet_mobile_core_fn_func_ssh_install_authorized_key(`host`: RustBuffer.ByValue,`port`: Short,`user`: RustBuffer.ByValue,`publicKey`: RustBuffer.ByValue,`remotePath`: RustBuffer.ByValue,`keyComment`: RustBuffer.ByValue,
    ): Long
    fun uniffi_signet_mobile_core_fn_func_ssh_read_host_key(`host`: RustBuffer.ByValue,`port`: Short,
    ): Long
    fun uniffi_signet_mobile_core_fn_func_statement_signing_bytes(`statement`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_summarize_request(`category`: RustBuffer.ByValue,`title`: RustBuffer.ByValue,`body`: RustBuffer.ByValue,`contextJson`: RustBuffer.ByValue,`intentJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_unseal_with_secret(`recipientSecret`: RustBuffer.ByValue,`sealed`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_signet_mobile_core_fn_func_x25519_public_from_secret(`secret`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The vtable parameter is the plain Structure type rather than its ByValue subclass, so JNA
     * passes it by reference.
     */
    fun uniffi_signet_mobile_core_fn_init_callback_vtable_devicekey(`vtable`: UniffiVTableCallbackInterfaceDeviceKey,
    ): Unit
    fun uniffi_signet_mobile_core_fn_init_callback_vtable_inboxlistener(`vtable`: UniffiVTableCallbackInterfaceInboxListener,
    ): Unit
    fun uniffi_signet_mobile_core_fn_init_callback_vtable_ntfylistener(`vtable`: UniffiVTableCallbackInterfaceNtfyListener,
    ): Unit
    /**
     * Method functions take the object Pointer as their first argument, followed by their
     * serialized arguments.
     */
    fun uniffi_signet_mobile_core_fn_method_devicekey_public_key_bytes(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * sign is async: it returns a future handle and has no status parameter, unlike
     * public_key_bytes above.
     */
    fun uniffi_signet_mobile_core_fn_method_devicekey_sign(`ptr`: Pointer,`data`: RustBuffer.ByValue,
    ): Long
    /**
     * on_changed is synchronous and reports errors through uniffi_out_err, while the NtfyListener
     * on_event below is async.
     */
    fun uniffi_signet_mobile_core_fn_method_inboxlistener_on_changed(`ptr`: Pointer,`summaries`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_signet_mobile_core_fn_method_ntfylistener_on_event(`ptr`: Pointer,`payload`: RustBuffer.ByValue,
    ): Long
    /**
     * The rustbuffer functions manage native-side buffers; alloc takes its byte count as a Long,
     * and the buffer it returns is released through rustbuffer_free.
     */
    fun ffi_signet_mobile_core_rustbuffer_alloc(`size`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Builds a RustBuffer from a ForeignBytes value that is passed by value.
     */
    fun ffi_signet_mobile_core_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun ffi_signet_mobile_core_rustbuffer_free(`buf`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Returns a buffer with room for additional more bytes; the caller should use this return
     * value in place of buf.
     */
    fun ffi_signet_mobile_core_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Each result type has four future functions. poll registers callback, and native code invokes
     * it with callbackData when the future can make progress. complete reads the result and fills
     * uniffi_out_err. cancel and free take only the handle, and a handle goes to the free function
     * whose type matches its complete function.
     */
    fun ffi_signet_mobile_core_rust_future_poll_u8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * Signed and unsigned variants of one width map to the same Kotlin type: u8 and i8 both
     * complete as Byte, so a u8 result of 200 reads as -56 unless it is masked with 0xFF.
     */
    fun ffi_signet_mobile_core_rust_future_complete_u8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun ffi_signet_mobile_core_rust_future_poll_i8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_i8(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_i8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun ffi_signet_mobile_core_rust_future_poll_u16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_u16(`handle`: Long,
    ): Unit
    /**
     * u16 also completes as Short, so a result of 40000 reads as -25536.
     */
    fun ffi_signet_mobile_core_rust_future_complete_u16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Short
    fun ffi_signet_mobile_core_rust_future_poll_i16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_i16(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_i16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Short
    fun ffi_signet_mobile_core_rust_future_poll_u32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_u32(`handle`: Long,
    ): Unit
    /**
     * u32 completes as Int, so a result of 3000000000 reads as -1294967296.
     */
    fun ffi_signet_mobile_core_rust_future_complete_u32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    fun ffi_signet_mobile_core_rust_future_poll_i32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_i32(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_i32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    fun ffi_signet_mobile_core_rust_future_poll_u64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_u64(`handle`: Long,
    ): Unit
    /**
     * u64 completes as Long, so any result of 2^63 or more reads as negative.
     */
    fun ffi_signet_mobile_core_rust_future_complete_u64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun ffi_signet_mobile_core_rust_future_poll_i64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_i64(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_i64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun ffi_signet_mobile_core_rust_future_poll_f32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_f32(`handle`: Long,
    ): Unit
    /**
     * f32 completes as Float and f64 below completes as Double, with no conversion between widths.
     */
    fun ffi_signet_mobile_core_rust_future_complete_f32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Float
    fun ffi_signet_mobile_core_rust_future_poll_f64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_f64(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_f64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    /**
     * The pointer family carries object results, which come back as handles.
     */
    fun ffi_signet_mobile_core_rust_future_poll_pointer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_pointer(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_pointer(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_pointer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    /**
     * The rust_buffer family carries serialized results as a RustBuffer.ByValue, which the caller
     * releases after reading it.
     */
    fun ffi_signet_mobile_core_rust_future_poll_rust_buffer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_rust_buffer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * For the void family, complete returns Unit, so the call reports only success or error
     * through uniffi_out_err.
     */
    fun ffi_signet_mobile_core_rust_future_poll_void(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_cancel_void(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_free_void(`handle`: Long,
    ): Unit
    fun ffi_signet_mobile_core_rust_future_complete_void(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    
}
