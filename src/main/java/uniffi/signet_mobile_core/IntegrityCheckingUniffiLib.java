/*
 * Binds the native core library through JNA, with each Java method resolving to the exported C
 * symbol of the same name. Every checksum method takes no arguments and returns a 16-bit value
 * tied to one exported function or method of the core, whose name it carries after the checksum_
 * prefix. The last method reports the FFI contract version instead. Nothing here calls the core's
 * real functions; these are only the probe entries.
 */
package uniffi.signet_mobile_core;

import com.sun.jna.Library;

// Low-level JNA interface, corresponds to the `c` fns in the generated
// Rust scaffolding.
// This interface and its methods are an implementation detail of UniFFI, and not intended
// to be used or relied upon for any other purpose.
// (We cannot make it private as it is used by the generated public interface)
// For integrity check we only check functions used by the used bindings.
public interface IntegrityCheckingUniffiLib extends Library {
    /**
     * JNA finds the native symbol by this exact method name. Renaming or misspelling any method
     * here does not fail when the interface is loaded, but fails with an UnsatisfiedLinkError on
     * the first call.
     */
    public short uniffi_signet_mobile_core_checksum_func_assemble_signed_statement();

    /**
     * Java's short is signed, so a 16-bit checksum above 32767 comes back negative. For example, a
     * native 65535 reads as -1. Any comparison must therefore use the same signed or masked form
     * on both sides.
     */
    public short uniffi_signet_mobile_core_checksum_func_build_approval_bytes();

    public short uniffi_signet_mobile_core_checksum_func_build_callback_body();

    public short uniffi_signet_mobile_core_checksum_func_build_callback_body_with_approval_proof();

    public short uniffi_signet_mobile_core_checksum_func_build_callback_body_with_statement();

    public short uniffi_signet_mobile_core_checksum_func_build_returned_signature_json();

    public short uniffi_signet_mobile_core_checksum_func_build_sealed_decision();

    public short uniffi_signet_mobile_core_checksum_func_canonical_request_digest();

    public short uniffi_signet_mobile_core_checksum_func_check_ssh_destination_for_signing();

    public short uniffi_signet_mobile_core_checksum_func_decision_route_hex();

    public short uniffi_signet_mobile_core_checksum_func_decision_statement();

    public short uniffi_signet_mobile_core_checksum_func_decode_sign_payload_data();

    public short uniffi_signet_mobile_core_checksum_func_device_command_result_route_hex();

    public short uniffi_signet_mobile_core_checksum_func_device_command_route_hex();

    public short uniffi_signet_mobile_core_checksum_func_device_command_signing_bytes();

    public short uniffi_signet_mobile_core_checksum_func_device_command_statement();

    /**
     * Entries mirror the native names one for one and run in alphabetical order, with func_
     * entries before method_ entries.
     */
    public short uniffi_signet_mobile_core_checksum_func_enroll_via_reflector();

    public short uniffi_signet_mobile_core_checksum_func_enrollment_selector();

    public short uniffi_signet_mobile_core_checksum_func_enrollment_tag();

    public short uniffi_signet_mobile_core_checksum_func_enrollment_tag_with_approval();

    public short uniffi_signet_mobile_core_checksum_func_fetch_offer();

    public short uniffi_signet_mobile_core_checksum_func_fetch_offer_direct();

    public short uniffi_signet_mobile_core_checksum_func_fetch_offer_via_reflector();

    public short uniffi_signet_mobile_core_checksum_func_grant_statement();

    public short uniffi_signet_mobile_core_checksum_func_new_in_memory_device_key();

    public short uniffi_signet_mobile_core_checksum_func_open_channel_pull();

    public short uniffi_signet_mobile_core_checksum_func_open_reflector_pull();

    public short uniffi_signet_mobile_core_checksum_func_open_reflector_request();

    public short uniffi_signet_mobile_core_checksum_func_openpgp_export_assemble();

    public short uniffi_signet_mobile_core_checksum_func_openpgp_export_prepare();

    public short uniffi_signet_mobile_core_checksum_func_openpgp_fingerprint();

    public short uniffi_signet_mobile_core_checksum_func_openpgp_keygrip();

    public short uniffi_signet_mobile_core_checksum_func_parse_direct_command_result();

    public short uniffi_signet_mobile_core_checksum_func_parse_enrollment_uri();

    public short uniffi_signet_mobile_core_checksum_func_parse_short_invite();

    public short uniffi_signet_mobile_core_checksum_func_relay_channel();

    public short uniffi_signet_mobile_core_checksum_func_required_key_matches_ed25519();

    public short uniffi_signet_mobile_core_checksum_func_seal_to();

    public short uniffi_signet_mobile_core_checksum_func_sealed_device_command();

    public short uniffi_signet_mobile_core_checksum_func_signed_device_command_json();

    public short uniffi_signet_mobile_core_checksum_func_ssh_ed25519_blob();

    public short uniffi_signet_mobile_core_checksum_func_ssh_install_authorized_key();

    public short uniffi_signet_mobile_core_checksum_func_ssh_read_host_key();

    public short uniffi_signet_mobile_core_checksum_func_statement_signing_bytes();

    public short uniffi_signet_mobile_core_checksum_func_summarize_request();

    public short uniffi_signet_mobile_core_checksum_func_unseal_with_secret();

    public short uniffi_signet_mobile_core_checksum_func_x25519_public_from_secret();

    /**
     * From here the names take the method_ form, joining a type name and one of its methods, as
     * devicekey with public_key_bytes and sign.
     */
    public short uniffi_signet_mobile_core_checksum_method_devicekey_public_key_bytes();

    public short uniffi_signet_mobile_core_checksum_method_devicekey_sign();

    /**
     * The listener entries follow the same pattern as the others: no arguments and a short return.
     */
    public short uniffi_signet_mobile_core_checksum_method_inboxlistener_on_changed();

    public short uniffi_signet_mobile_core_checksum_method_ntfylistener_on_event();

    /**
     * Unlike the checksums, this returns a 32-bit int. It reports the contract version the native
     * library was built for, a single value for the whole library rather than one per function.
     */
    public int ffi_signet_mobile_core_uniffi_contract_version();
}
