/*
 * Gives Kotlin access to the native signet_mobile_core library. Each public function lowers its
 * arguments with FfiConverter objects, calls the matching UniffiLib.INSTANCE entry point with a
 * UniffiRustCallStatus, checks that status, and lifts the returned value back into a Kotlin type.
 * Synchronous calls go through uniffiRustCallWithError, where errors surface as MobileException,
 * or through uniffiRustCall. The suspend functions pass a native future handle to
 * uniffiRustCallAsync, which polls it through continuations stored in uniffiContinuationHandleMap,
 * then completes and frees it. Kotlin code invoked from the native side reports results through
 * the uniffiTraitInterfaceCall helpers, which write status codes and error buffers, while the
 * contract-version and checksum checks compare the loaded library against fixed constants.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Library
import com.sun.jna.Native
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Class.forName is called only to probe for the class, and its result is discarded. When the
 * runtime lacks the class, the ClassNotFoundException selects UniffiJnaCleaner instead, so the
 * choice is made again on every create() call.
 */
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // Prefer java.lang.ref.Cleaner when the runtime provides it.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }

@Synchronized
internal fun findLibraryName(componentName: String): String =
    System.getProperty("uniffi.component.$componentName.libraryOverride") ?: "signet_mobile_core"

/**
 * The library name is resolved through findLibraryName, and JNA then loads the library and binds
 * it to the interface given as the reified type Lib. If JNA cannot find the library it throws
 * UnsatisfiedLinkError, so a bad override fails at load time, not at a later call.
 */
private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib =
    Native.load<Lib>(findLibraryName(componentName), Lib::class.java)

/**
 * The two integers must be exactly equal. A library reporting either a higher or a lower contract
 * number throws RuntimeException instead of letting calls continue against a library that declares
 * a different contract.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Contract version these bindings were generated for
    val bindingsContractVersion = 29
    // Contract version reported by the native library
    val scaffoldingContractVersion = lib.ffi_signet_mobile_core_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Each native checksum getter returns a Short that is compared with a fixed constant. Negative
 * constants are parenthesised so that toShort applies to the negated value. The 50 checks run in
 * order, the first mismatch throws RuntimeException, and the function returns normally only when
 * every one matches.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // The first 46 checks cover free functions, one for each public wrapper further down, listed
    // in the same alphabetical order as those wrappers.
    if (lib.uniffi_signet_mobile_core_checksum_func_assemble_signed_statement() != 21822.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_build_approval_bytes() != 13870.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_build_callback_body() != (-20388).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_build_callback_body_with_approval_proof() != (-7722).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_build_callback_body_with_statement() != 22085.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_build_returned_signature_json() != 14340.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_build_sealed_decision() != (-13056).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_check_ssh_destination_for_signing() != 23606.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_decision_route_hex() != (-14189).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_decision_statement() != 1744.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_decode_sign_payload_data() != (-23425).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_device_command_result_route_hex() != (-9625).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_device_command_route_hex() != 31540.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_device_command_signing_bytes() != (-8765).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_device_command_statement() != 26641.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_enroll_via_reflector() != 27334.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_enrollment_selector() != 985.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_enrollment_tag() != (-9523).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_enrollment_tag_with_approval() != (-28007).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_fetch_offer() != (-16749).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_fetch_offer_direct() != 16662.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_fetch_offer_via_reflector() != (-13596).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_grant_statement() != (-25630).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_new_in_memory_device_key() != 32464.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_open_channel_pull() != (-19850).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_open_reflector_pull() != 7550.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_open_reflector_request() != (-12172).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_openpgp_export_assemble() != 18562.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_openpgp_export_prepare() != 31491.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_openpgp_fingerprint() != 23541.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_openpgp_keygrip() != 23618.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_parse_direct_command_result() != (-21904).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_parse_enrollment_uri() != (-9383).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_parse_short_invite() != (-15618).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_relay_channel() != 21046.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_required_key_matches_ed25519() != 23099.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_seal_to() != 17155.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_sealed_device_command() != (-8500).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_signed_device_command_json() != 13644.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_ssh_ed25519_blob() != 16892.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_ssh_install_authorized_key() != (-3663).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_ssh_read_host_key() != (-29395).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_statement_signing_bytes() != (-2360).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_summarize_request() != (-26758).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_unseal_with_secret() != (-4083).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_func_x25519_public_from_secret() != (-2547).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The last four checks cover methods rather than free functions: devicekey_public_key_bytes,
    // devicekey_sign, inboxlistener_on_changed and ntfylistener_on_event.
    if (lib.uniffi_signet_mobile_core_checksum_method_devicekey_public_key_bytes() != (-26359).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_method_devicekey_sign() != 17568.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_method_inboxlistener_on_changed() != (-29005).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_signet_mobile_core_checksum_method_ntfylistener_on_event() != 19055.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * UniffiLib.INSTANCE is read only for the side effect of initialising it on first access, and the
 * value is discarded. Callers can use this to force loading and its failures up front instead of
 * on the first wrapped call.
 */
fun uniffiEnsureInitialized() {
    UniffiLib.INSTANCE
}

// Call status codes
internal const val UNIFFI_CALL_SUCCESS = 0.toByte()
/**
 * The helpers below write code 1 for an exception of the declared error type, together with the
 * buffer from lowerError, and code 2 for any other exception, together with e.toString() lowered
 * as a string.
 */
internal const val UNIFFI_CALL_ERROR = 1.toByte()
internal const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

/**
 * The outcome is decided from the status alone. Success returns without reading error_buf. An
 * expected error is converted to E by the caller's handler and thrown. A panic and any unknown
 * code both throw InternalException.
 */
internal fun <E : Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus
) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // A panic may carry its message in the error buffer; an empty buffer carries none.
        if (status.error_buf.len > 0) {
            // For example, a panic status whose buffer is 12 bytes long is lifted as a string and
            // becomes the exception message. With a length of 0, the fixed text in the else branch
            // is used instead.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        throw InternalException("Unknown rust call status: $status.code")
    }
}

/**
 * A new status object is created for every call and handed to the callback so the native side can
 * fill in code and error_buf. The return value is captured first and returned only after the
 * status check passes. On any failure it is dropped and the check's exception propagates.
 */
private inline fun <U, E : Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U
): U {
    val status = UniffiRustCallStatus()
    val returnValue = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

/**
 * Follows the same path but uses UniffiNullRustCallStatusErrorHandler. The wrappers below use it
 * for native functions that declare no MobileException, so an error status from those functions is
 * never lifted as MobileException.
 */
private inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

/**
 * Runs a Kotlin implementation on behalf of the native caller and reports the outcome by writing
 * into callStatus instead of throwing. On success only writeReturn runs, and callStatus keeps
 * whatever code the caller set.
 */
internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        // writeReturn is inside the try, so an exception raised while writing the result is
        // reported in the same way as one thrown by makeCall.
        writeReturn(makeCall())
    } catch (e: Exception) {
        // Only Exception is caught, so an Error such as OutOfMemoryError still propagates. The
        // text sent back is e.toString(), for example "java.lang.IllegalStateException: closed".
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

/**
 * Works like uniffiTraitInterfaceCall but sorts caught exceptions by the reified type E. An
 * instance of E is lowered with lowerError and reported with code 1, so the native side receives
 * the typed error. Anything else falls back to code 2 with its toString text.
 */
internal inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        // For example, with E set to MobileException, a thrown MobileException takes this branch,
        // while an IOException falls through to the unexpected-error branch.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

/**
 * An extension on a nullable Disposable. The receiver is passed to block, and destroy() runs in
 * the finally clause whether block returned or threw. A null receiver skips destroy through the
 * safe call.
 */
inline fun <T : Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        // Swallowing every Throwable from destroy() means the caller always sees block's own
        // result or exception, never a cleanup failure that would hide it.
        try {
            this?.destroy()
        } catch (e: Throwable) {
            // Errors while destroying are ignored.
        }
    }

// Async support

internal const val UNIFFI_RUST_FUTURE_POLL_READY = 0.toByte()
/**
 * The poll result byte 0 means the future can be completed. uniffiRustCallAsync treats 1, or any
 * other value that is not 0, as a reason to poll again.
 */
internal const val UNIFFI_RUST_FUTURE_POLL_MAYBE_READY = 1.toByte()

/**
 * Holds suspended continuations under Long handles while a native future is pending. Each poll
 * inserts a new continuation and passes its handle to pollFunc along with
 * uniffiRustFutureContinuationCallbackImpl.
 */
internal val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

// Polls the Rust future until it is ready, then completes and lifts its result; the future is always freed.
internal suspend fun<T, F, E: kotlin.Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>
): T {
    // Because freeFunc sits in the finally clause, it also runs when the coroutine is cancelled
    // while suspended and when the completion status throws. Every path through this function
    // therefore calls it exactly once.
    try {
        // Each iteration suspends until the continuation is resumed with a poll result, and the
        // loop exits only on UNIFFI_RUST_FUTURE_POLL_READY. For example, results 1, 1, 0 mean
        // three polls and three inserted continuation handles before completion.
        do {
            val pollResult =
                suspendCancellableCoroutine<Byte> { continuation ->
                    pollFunc(
                        rustFuture,
                        uniffiRustFutureContinuationCallbackImpl,
                        uniffiContinuationHandleMap.insert(continuation)
                    )
                }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)

        // Completion goes through uniffiRustCallWithError, so an error status from completeFunc
        // throws through errorHandler and liftFunc never runs. On success, liftFunc turns the raw
        // F value into T.
        return liftFunc(
            uniffiRustCallWithError(errorHandler, { status -> completeFunc(rustFuture, status) })
        )
    } finally {
        freeFunc(rustFuture)
    }
}

/**
 * Maps the handles given to the native side inside UniffiForeignFuture to the Jobs running Kotlin
 * async implementations.
 */
internal val uniffiForeignFutureHandleMap = UniffiHandleMap<Job>()

/**
 * Launches makeCall in GlobalScope and returns at once, so the native caller receives a
 * UniffiForeignFuture before the work finishes. The outcome is delivered later through
 * handleSuccess or handleError, never as a return value.
 */
internal inline fun <T> uniffiTraitInterfaceCallAsync(
    crossinline makeCall: suspend () -> T,
    crossinline handleSuccess: (T) -> Unit,
    crossinline handleError: (UniffiRustCallStatus.ByValue) -> Unit,
): UniffiForeignFuture {
    val job = GlobalScope.launch {
        try {
            // handleSuccess is inside the try, so an exception thrown while delivering the result
            // is also reported through handleError.
            handleSuccess(makeCall())
        } catch (e: Exception) {
            // Any Exception becomes a status with code 2 (unexpected error) whose buffer holds
            // e.toString().
            handleError(
                UniffiRustCallStatus.create(
                    UNIFFI_CALL_UNEXPECTED_ERROR,
                    FfiConverterString.lower(e.toString()),
                )
            )
        }
    }
    // The Job is inserted after launch. Its handle, paired with
    // uniffiForeignFutureFreeImpl.INSTANCE, is what identifies this work to the native side.
    val handle = uniffiForeignFutureHandleMap.insert(job)
    return UniffiForeignFuture(handle, uniffiForeignFutureFreeImpl.INSTANCE)
}

/**
 * The typed variant of the launcher above. An exception of the reified type E is reported through
 * handleError with code 1 and the buffer from lowerError. Any other exception is reported with
 * code 2 and its toString text.
 */
internal inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallAsyncWithError(
    crossinline makeCall: suspend () -> T,
    crossinline handleSuccess: (T) -> Unit,
    crossinline handleError: (UniffiRustCallStatus.ByValue) -> Unit,
    crossinline lowerError: (E) -> RustBuffer.ByValue,
): UniffiForeignFuture {
    val job = GlobalScope.launch {
        try {
            handleSuccess(makeCall())
        } catch (e: Exception) {
            if (e is E) {
                handleError(
                    UniffiRustCallStatus.create(
                        UNIFFI_CALL_ERROR,
                        lowerError(e),
                    )
                )
            } else {
                handleError(
                    UniffiRustCallStatus.create(
                        UNIFFI_CALL_UNEXPECTED_ERROR,
                        FfiConverterString.lower(e.toString()),
                    )
                )
            }
        }
    }
    val handle = uniffiForeignFutureHandleMap.insert(job)
    return UniffiForeignFuture(handle, uniffiForeignFutureFreeImpl.INSTANCE)
}

/**
 * Returns the number of entries currently in uniffiForeignFutureHandleMap, that is, the handles of
 * launched async calls that have been inserted and not yet removed.
 */
internal fun uniffiForeignFutureHandleCount() = uniffiForeignFutureHandleMap.size

// Callback return codes
internal const val UNIFFI_CALLBACK_SUCCESS = 0
/**
 * Codes 0, 1 and 2 have the same values as UNIFFI_CALL_SUCCESS, UNIFFI_CALL_ERROR and
 * UNIFFI_CALL_UNEXPECTED_ERROR, but are typed Int instead of Byte.
 */
internal const val UNIFFI_CALLBACK_ERROR = 1
internal const val UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2

internal const val IDX_CALLBACK_FREE = 0

/**
 * Joins a statement and the signature over its statementSigningBytes into the signed statement.
 */
fun assembleSignedStatement(statement: ByteArray, signature: ByteArray): ByteArray {
    // Both arrays are lowered into buffers, and the native result is lifted back into a ByteArray.
    // An error status is rethrown as MobileException through its ErrorHandler. The output is the
    // signedStatement argument that sealedDeviceCommand and buildCallbackBodyWithStatement take.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_assemble_signed_statement(
                FfiConverterByteArray.lower(statement),
                FfiConverterByteArray.lower(signature),
                status,
            )
        }
    )
}

fun buildApprovalBytes(
    requestId: String,
    approved: Boolean,
    challengeEcho: String,
    contentHash: String,
    signatureJson: String,
): ByteArray {
    // The five values are lowered in declaration order, with the Boolean going through
    // FfiConverterBoolean. The native result is lifted to a ByteArray, and an error status throws
    // MobileException. The three String parameters after approved are all plain text, so swapping
    // them still compiles.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_build_approval_bytes(
                FfiConverterString.lower(requestId),
                FfiConverterBoolean.lower(approved),
                FfiConverterString.lower(challengeEcho),
                FfiConverterString.lower(contentHash),
                FfiConverterString.lower(signatureJson),
                status,
            )
        }
    )
}

fun buildCallbackBody(
    requestId: String,
    approved: Boolean,
    challengeEcho: String,
    contentHash: String,
    signatureJson: String,
): ByteArray {
    // Takes the same five parameters in the same order as buildApprovalBytes, and only the native
    // entry point differs. The two variants below keep these five first and append their own
    // fields.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_build_callback_body(
                FfiConverterString.lower(requestId),
                FfiConverterBoolean.lower(approved),
                FfiConverterString.lower(challengeEcho),
                FfiConverterString.lower(contentHash),
                FfiConverterString.lower(signatureJson),
                status,
            )
        }
    )
}

fun buildCallbackBodyWithApprovalProof(
    requestId: String,
    approved: Boolean,
    challengeEcho: String,
    contentHash: String,
    signatureJson: String,
    approvalPublicKeyB64: String,
    approvalSigHex: String,
): ByteArray {
    // approvalPublicKeyB64 and approvalSigHex are appended after the common five and lowered as
    // plain strings. Kotlin does no decoding or checking of them, so a bad value can only show up
    // as MobileException from the native side.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_build_callback_body_with_approval_proof(
                FfiConverterString.lower(requestId),
                FfiConverterBoolean.lower(approved),
                FfiConverterString.lower(challengeEcho),
                FfiConverterString.lower(contentHash),
                FfiConverterString.lower(signatureJson),
                FfiConverterString.lower(approvalPublicKeyB64),
                FfiConverterString.lower(approvalSigHex),
                status,
            )
        }
    )
}

/**
 * The callback body that carries a signed statement next to the request fields.
 */
fun buildCallbackBodyWithStatement(
    requestId: String,
    approved: Boolean,
    challengeEcho: String,
    contentHash: String,
    signatureJson: String,
    signedStatement: ByteArray,
    extra: ByteArray,
): ByteArray {
    // signedStatement and extra are lowered as raw byte buffers after the common five fields.
    // extra is passed as given, and an empty array is still lowered and sent.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_build_callback_body_with_statement(
                FfiConverterString.lower(requestId),
                FfiConverterBoolean.lower(approved),
                FfiConverterString.lower(challengeEcho),
                FfiConverterString.lower(contentHash),
                FfiConverterString.lower(signatureJson),
                FfiConverterByteArray.lower(signedStatement),
                FfiConverterByteArray.lower(extra),
                status,
            )
        }
    )
}

fun buildReturnedSignatureJson(requiredKeyRefJson: String, sigHex: String): String {
    // requiredKeyRefJson is the same kind of JSON text that requiredKeyMatchesEd25519 and
    // checkSshDestinationForSigning take. Both strings are lowered, the result is lifted as a
    // String, and an error status throws MobileException.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_build_returned_signature_json(
                FfiConverterString.lower(requiredKeyRefJson),
                FfiConverterString.lower(sigHex),
                status,
            )
        }
    )
}

fun buildSealedDecision(
    requestId: String,
    deviceId: String,
    sigHex: String,
    bodyBytes: ByteArray,
    daemonX25519Pubkey: ByteArray,
): ByteArray {
    // The three identifiers are lowered as strings, then bodyBytes and daemonX25519Pubkey as raw
    // buffers. daemonX25519Pubkey has the same type and position pattern as the X25519 key that
    // sealedDeviceCommand takes last.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_build_sealed_decision(
                FfiConverterString.lower(requestId),
                FfiConverterString.lower(deviceId),
                FfiConverterString.lower(sigHex),
                FfiConverterByteArray.lower(bodyBytes),
                FfiConverterByteArray.lower(daemonX25519Pubkey),
                status,
            )
        }
    )
}

fun checkSshDestinationForSigning(
    signPayloadJson: String,
    requiredKeyRefJson: String,
    evidence: SshSessionBindingEvidence,
    policy: SshDestinationTrustPolicy?,
): SshDestinationCheck {
    // Goes through uniffiRustCall, so no MobileException is declared and the result reaches Kotlin
    // only as the lifted SshDestinationCheck. policy is nullable and goes through the optional
    // converter, so null is sent as an absent value instead of being skipped.
    return FfiConverterTypeSshDestinationCheck.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_check_ssh_destination_for_signing(
                FfiConverterString.lower(signPayloadJson),
                FfiConverterString.lower(requiredKeyRefJson),
                FfiConverterTypeSshSessionBindingEvidence.lower(evidence),
                FfiConverterOptionalTypeSshDestinationTrustPolicy.lower(policy),
                status,
            )
        }
    )
}

fun decisionRouteHex(requestId: String): String {
    // Takes one string and returns one string. Compare deviceCommandRouteHex, which takes a
    // deviceId, and deviceCommandResultRouteHex, which takes a deviceId and a commandId.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_decision_route_hex(
                FfiConverterString.lower(requestId),
                status,
            )
        }
    )
}

/**
 * A statement approving or denying the request with this content hash. signerAlgo is "ed25519" or
 * "p256" and names the key that will sign it; expiresAt is in epoch seconds.
 */
fun decisionStatement(
    contentHash: String,
    daemonEd25519Pubkey: ByteArray,
    signerAlgo: String,
    signerPubkey: ByteArray,
    approved: Boolean,
    expiresAt: Long,
    signatureJson: String,
): ByteArray {
    // expiresAt is lowered through FfiConverterLong as a signed 64-bit value. The returned
    // statement bytes are meant to go next to statementSigningBytes, and then, with the signature,
    // to assembleSignedStatement.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_decision_statement(
                FfiConverterString.lower(contentHash),
                FfiConverterByteArray.lower(daemonEd25519Pubkey),
                FfiConverterString.lower(signerAlgo),
                FfiConverterByteArray.lower(signerPubkey),
                FfiConverterBoolean.lower(approved),
                FfiConverterLong.lower(expiresAt),
                FfiConverterString.lower(signatureJson),
                status,
            )
        }
    )
}

fun decodeSignPayloadData(signPayloadJson: String): ByteArray {
    // signPayloadJson is the same kind of text that checkSshDestinationForSigning receives first.
    // The decoded data comes back as a ByteArray, and an error status surfaces as MobileException.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_decode_sign_payload_data(
                FfiConverterString.lower(signPayloadJson),
                status,
            )
        }
    )
}

fun deviceCommandResultRouteHex(deviceId: String, commandId: String): String {
    // deviceId is lowered before commandId. Both are String, so swapping them still type-checks
    // and would only change which native input receives which id.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_device_command_result_route_hex(
                FfiConverterString.lower(deviceId),
                FfiConverterString.lower(commandId),
                status,
            )
        }
    )
}

fun deviceCommandRouteHex(deviceId: String): String {
    // The single-id route, keyed by deviceId only. An error status throws MobileException.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_device_command_route_hex(
                FfiConverterString.lower(deviceId),
                status,
            )
        }
    )
}

/**
 * sequence is a signed Long. deviceCommandSigningBytes and signedDeviceCommandJson both take
 * deviceId, commandId, sequence and commandJson in this same order.
 */
fun deviceCommandSigningBytes(
    deviceId: String,
    commandId: String,
    sequence: Long,
    commandJson: String,
): ByteArray {
    // sequence goes through FfiConverterLong, so a negative value is passed through unchanged and
    // not rejected on the Kotlin side. The result is lifted as a ByteArray.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_device_command_signing_bytes(
                FfiConverterString.lower(deviceId),
                FfiConverterString.lower(commandId),
                FfiConverterLong.lower(sequence),
                FfiConverterString.lower(commandJson),
                status,
            )
        }
    )
}

/**
 * A device command as a statement for the device key to sign; timestamp is in epoch seconds.
 */
fun deviceCommandStatement(
    devicePubkey: ByteArray,
    daemonEd25519Pubkey: ByteArray,
    requestId: String,
    timestamp: Long,
    commandJson: String,
): ByteArray {
    // devicePubkey comes first and daemonEd25519Pubkey second. Both are ByteArray, so a swap still
    // compiles. The returned statement goes to statementSigningBytes, and then on to
    // assembleSignedStatement and sealedDeviceCommand.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_device_command_statement(
                FfiConverterByteArray.lower(devicePubkey),
                FfiConverterByteArray.lower(daemonEd25519Pubkey),
                FfiConverterString.lower(requestId),
                FfiConverterLong.lower(timestamp),
                FfiConverterString.lower(commandJson),
                status,
            )
        }
    )
}

suspend fun enrollViaReflector(request: ReflectorEnrollmentRequest): EnrollmentResult {
    // The native call in the first argument runs synchronously and returns the future handle
    // before any suspension. If lowering the request throws, no future is created. The rust_buffer
    // poll, complete and free functions match a result that arrives as a buffer and is lifted into
    // EnrollmentResult.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_enroll_via_reflector(
            FfiConverterTypeReflectorEnrollmentRequest.lower(request),
        ),
        { future, callback, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_rust_buffer(future, callback, continuation)
        },
        { future, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_rust_buffer(future, continuation)
        },
        { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeEnrollmentResult.lift(it) },
        MobileException.ErrorHandler,
    )
}

fun enrollmentSelector(secret: String): String {
    // The secret is lowered as a string and a string is lifted back. No error type is declared, so
    // the call goes through uniffiRustCall instead of the MobileException handler.
    return FfiConverterString.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_enrollment_selector(
                FfiConverterString.lower(secret),
                status,
            )
        }
    )
}

fun enrollmentTag(
    secret: String,
    ed25519Pubkey: ByteArray,
    x25519Pubkey: ByteArray,
    daemonId: ByteArray,
): ByteArray {
    // The three keys are lowered in the order ed25519Pubkey, x25519Pubkey, daemonId. All three are
    // ByteArray, so the types do not catch a wrong order. The call uses uniffiRustCall.
    return FfiConverterByteArray.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_enrollment_tag(
                FfiConverterString.lower(secret),
                FfiConverterByteArray.lower(ed25519Pubkey),
                FfiConverterByteArray.lower(x25519Pubkey),
                FfiConverterByteArray.lower(daemonId),
                status,
            )
        }
    )
}

fun enrollmentTagWithApproval(
    secret: String,
    ed25519Pubkey: ByteArray,
    x25519Pubkey: ByteArray,
    daemonId: ByteArray,
    approvalP256Sec1: ByteArray,
): ByteArray {
    // Takes the same inputs as enrollmentTag with approvalP256Sec1 appended last, and also goes
    // through uniffiRustCall, without MobileException.
    return FfiConverterByteArray.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_enrollment_tag_with_approval(
                FfiConverterString.lower(secret),
                FfiConverterByteArray.lower(ed25519Pubkey),
                FfiConverterByteArray.lower(x25519Pubkey),
                FfiConverterByteArray.lower(daemonId),
                FfiConverterByteArray.lower(approvalP256Sec1),
                status,
            )
        }
    )
}

suspend fun fetchOffer(relayUrl: String, offerId: String, timeoutMs: ULong): VerifiedOffer {
    // timeoutMs is a ULong lowered through FfiConverterULong, so it can never be negative. The
    // unit here is milliseconds, while fetchOfferViaReflector takes seconds.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_fetch_offer(
            FfiConverterString.lower(relayUrl),
            FfiConverterString.lower(offerId),
            FfiConverterULong.lower(timeoutMs),
        ),
        { future, callback, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_rust_buffer(future, callback, continuation)
        },
        { future, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_rust_buffer(future, continuation)
        },
        { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeVerifiedOffer.lift(it) },
        MobileException.ErrorHandler,
    )
}

suspend fun fetchOfferDirect(relayUrl: String, offerId: String): VerifiedOffer {
    // Follows the same async flow as fetchOffer but has no timeout argument. All three fetch
    // variants lift their result through FfiConverterTypeVerifiedOffer and raise MobileException
    // when completion reports an error.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_fetch_offer_direct(
            FfiConverterString.lower(relayUrl),
            FfiConverterString.lower(offerId),
        ),
        { future, callback, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_rust_buffer(future, callback, continuation)
        },
        { future, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_rust_buffer(future, continuation)
        },
        { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeVerifiedOffer.lift(it) },
        MobileException.ErrorHandler,
    )
}

suspend fun fetchOfferViaReflector(relayUrl: String, offerId: String, timeoutSeconds: ULong): VerifiedOffer {
    // timeoutSeconds is in seconds, so a 30-second wait is 30uL here but 30000uL as timeoutMs in
    // fetchOffer.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_fetch_offer_via_reflector(
            FfiConverterString.lower(relayUrl),
            FfiConverterString.lower(offerId),
            FfiConverterULong.lower(timeoutSeconds),
        ),
        { future, callback, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_rust_buffer(future, callback, continuation)
        },
        { future, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_rust_buffer(future, continuation)
        },
        { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeVerifiedOffer.lift(it) },
        MobileException.ErrorHandler,
    )
}

/**
 * A standing grant for requests like this one, limited by caveats, expiresAt (epoch seconds) and
 * maxUses.
 */
fun grantStatement(
    contentHash: String,
    daemonEd25519Pubkey: ByteArray,
    signerAlgo: String,
    signerPubkey: ByteArray,
    caveats: List<GrantCaveat>,
    expiresAt: Long,
    maxUses: Int,
): ByteArray {
    // maxUses is the only argument passed without a converter, as a plain Int. caveats is lowered
    // as a single sequence through FfiConverterSequenceTypeGrantCaveat, and an empty list is still
    // sent as an empty sequence.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_grant_statement(
                FfiConverterString.lower(contentHash),
                FfiConverterByteArray.lower(daemonEd25519Pubkey),
                FfiConverterString.lower(signerAlgo),
                FfiConverterByteArray.lower(signerPubkey),
                FfiConverterSequenceTypeGrantCaveat.lower(caveats),
                FfiConverterLong.lower(expiresAt),
                maxUses,
                status,
            )
        }
    )
}

fun newInMemoryDeviceKey(seed: ByteArray): DeviceKey {
    // The native result is lifted into a DeviceKey object, and the seed is lowered once without
    // being stored by this function. No MobileException is declared, so the call goes through
    // uniffiRustCall.
    return FfiConverterTypeDeviceKey.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_new_in_memory_device_key(
                FfiConverterByteArray.lower(seed),
                status,
            )
        }
    )
}

fun openChannelPull(
    envelopeBytes: ByteArray,
    routeHex: String,
    daemonEd25519Pubkey: ByteArray,
    deviceX25519Secret: ByteArray,
): ReflectorPull {
    // Takes the same arguments as openReflectorPull plus routeHex, which is lowered as a string in
    // second position. The result is lifted into a ReflectorPull, and an error status throws
    // MobileException.
    return FfiConverterTypeReflectorPull.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_open_channel_pull(
                FfiConverterByteArray.lower(envelopeBytes),
                FfiConverterString.lower(routeHex),
                FfiConverterByteArray.lower(daemonEd25519Pubkey),
                FfiConverterByteArray.lower(deviceX25519Secret),
                status,
            )
        }
    )
}

fun openReflectorPull(
    envelopeBytes: ByteArray,
    daemonEd25519Pubkey: ByteArray,
    deviceX25519Secret: ByteArray,
): ReflectorPull {
    // The envelope, daemon key and device secret are lowered in that order as byte buffers, and
    // the result is lifted into a ReflectorPull.
    return FfiConverterTypeReflectorPull.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_open_reflector_pull(
                FfiConverterByteArray.lower(envelopeBytes),
                FfiConverterByteArray.lower(daemonEd25519Pubkey),
                FfiConverterByteArray.lower(deviceX25519Secret),
                status,
            )
        }
    )
}

fun openReflectorRequest(
    envelopeBytes: ByteArray,
    daemonEd25519Pubkey: ByteArray,
    deviceX25519Secret: ByteArray,
): ReflectorPendingItem {
    // Lowers its arguments the same way as openReflectorPull. Only the native entry point differs,
    // and the result is lifted into a ReflectorPendingItem instead.
    return FfiConverterTypeReflectorPendingItem.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_open_reflector_request(
                FfiConverterByteArray.lower(envelopeBytes),
                FfiConverterByteArray.lower(daemonEd25519Pubkey),
                FfiConverterByteArray.lower(deviceX25519Secret),
                status,
            )
        }
    )
}

fun openpgpExportAssemble(pubkey: ByteArray, uid: String, createdAt: ULong, signature: ByteArray): String {
    // Takes the same first three arguments as openpgpExportPrepare, then signature. The result is
    // lifted as a String, and an error status throws MobileException.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_openpgp_export_assemble(
                FfiConverterByteArray.lower(pubkey),
                FfiConverterString.lower(uid),
                FfiConverterULong.lower(createdAt),
                FfiConverterByteArray.lower(signature),
                status,
            )
        }
    )
}

fun openpgpExportPrepare(pubkey: ByteArray, uid: String, createdAt: ULong): OpenPgpExportRequest {
    // createdAt is lowered as an unsigned 64-bit value. The lifted OpenPgpExportRequest comes from
    // the same pubkey, uid and createdAt that openpgpExportAssemble later receives.
    return FfiConverterTypeOpenPgpExportRequest.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_openpgp_export_prepare(
                FfiConverterByteArray.lower(pubkey),
                FfiConverterString.lower(uid),
                FfiConverterULong.lower(createdAt),
                status,
            )
        }
    )
}

fun openpgpFingerprint(pubkey: ByteArray, createdAt: ULong): String {
    // The result depends on createdAt as well as the key bytes, unlike openpgpKeygrip, which takes
    // only the key. The same key with a different createdAt is therefore passed to the native
    // function as different input.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_openpgp_fingerprint(
                FfiConverterByteArray.lower(pubkey),
                FfiConverterULong.lower(createdAt),
                status,
            )
        }
    )
}

fun openpgpKeygrip(pubkey: ByteArray): String {
    // Takes only the key bytes and lifts a String. An error status throws MobileException.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_openpgp_keygrip(
                FfiConverterByteArray.lower(pubkey),
                status,
            )
        }
    )
}

/**
 * body is the daemon's reply to a direct device command, checked against its Ed25519 key.
 */
fun parseDirectCommandResult(body: ByteArray, daemonEd25519Pubkey: ByteArray): DeviceCommandResult {
    // body is lowered before daemonEd25519Pubkey, and the result is lifted into
    // DeviceCommandResult. An error status throws MobileException.
    return FfiConverterTypeDeviceCommandResult.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_parse_direct_command_result(
                FfiConverterByteArray.lower(body),
                FfiConverterByteArray.lower(daemonEd25519Pubkey),
                status,
            )
        }
    )
}

fun parseEnrollmentUri(uri: String): EnrollmentParams {
    // Takes a uri string and lifts EnrollmentParams. parseShortInvite has the same shape but lifts
    // a ShortInvite. Both map an error status to MobileException.
    return FfiConverterTypeEnrollmentParams.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_parse_enrollment_uri(
                FfiConverterString.lower(uri),
                status,
            )
        }
    )
}

fun parseShortInvite(uri: String): ShortInvite {
    // Uses the same uri-string input as parseEnrollmentUri and a different native entry point and
    // result type.
    return FfiConverterTypeShortInvite.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_parse_short_invite(
                FfiConverterString.lower(uri),
                status,
            )
        }
    )
}

fun relayChannel(deviceSecret: ByteArray, daemonPublic: ByteArray): RelayChannel {
    // deviceSecret is lowered first and daemonPublic second. Both are ByteArray, so their order is
    // not checked by types.
    return FfiConverterTypeRelayChannel.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_relay_channel(
                FfiConverterByteArray.lower(deviceSecret),
                FfiConverterByteArray.lower(daemonPublic),
                status,
            )
        }
    )
}

fun requiredKeyMatchesEd25519(requiredKeyRefJson: String, candidateEd25519Pubkey: ByteArray): Boolean {
    // The answer arrives only as the Boolean lifted through FfiConverterBoolean. No error type is
    // declared, so the call goes through uniffiRustCall.
    return FfiConverterBoolean.lift(
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_required_key_matches_ed25519(
                FfiConverterString.lower(requiredKeyRefJson),
                FfiConverterByteArray.lower(candidateEd25519Pubkey),
                status,
            )
        }
    )
}

fun sealTo(recipientPubkey: ByteArray, plaintext: ByteArray): ByteArray {
    // recipientPubkey is lowered first and plaintext second. unsealWithSecret takes a secret
    // ByteArray and a sealed ByteArray.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_seal_to(
                FfiConverterByteArray.lower(recipientPubkey),
                FfiConverterByteArray.lower(plaintext),
                status,
            )
        }
    )
}

/**
 * Seals a signed device-command statement (from assembleSignedStatement) to the daemon's X25519
 * key.
 */
fun sealedDeviceCommand(
    deviceId: String,
    signedStatement: ByteArray,
    daemonX25519Pubkey: ByteArray,
): ByteArray {
    // deviceId is lowered as a string ahead of the two byte buffers. The sealed result is lifted
    // as a ByteArray.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_sealed_device_command(
                FfiConverterString.lower(deviceId),
                FfiConverterByteArray.lower(signedStatement),
                FfiConverterByteArray.lower(daemonX25519Pubkey),
                status,
            )
        }
    )
}

fun signedDeviceCommandJson(
    deviceId: String,
    commandId: String,
    sequence: Long,
    commandJson: String,
    signature: ByteArray,
): String {
    // Takes its first four arguments in the same order as deviceCommandSigningBytes and appends
    // signature. The result is lifted as a String, and an error status throws MobileException.
    return FfiConverterString.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_signed_device_command_json(
                FfiConverterString.lower(deviceId),
                FfiConverterString.lower(commandId),
                FfiConverterLong.lower(sequence),
                FfiConverterString.lower(commandJson),
                FfiConverterByteArray.lower(signature),
                status,
            )
        }
    )
}

fun sshEd25519Blob(rawPubkey: ByteArray): ByteArray {
    // rawPubkey is lowered as a byte buffer and the result is lifted as a ByteArray. An error
    // status throws MobileException.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_ssh_ed25519_blob(
                FfiConverterByteArray.lower(rawPubkey),
                status,
            )
        }
    )
}

suspend fun sshInstallAuthorizedKey(
    host: String,
    port: UShort,
    user: String,
    publicKey: String,
    remotePath: String,
    keyComment: String,
): SshInstallOutcome {
    // port is a UShort lowered through FfiConverterUShort, so any value from 0 to 65535 fits, for
    // example 22u. All six arguments are lowered before the future is created. The result is
    // lifted into SshInstallOutcome.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_ssh_install_authorized_key(
            FfiConverterString.lower(host),
            FfiConverterUShort.lower(port),
            FfiConverterString.lower(user),
            FfiConverterString.lower(publicKey),
            FfiConverterString.lower(remotePath),
            FfiConverterString.lower(keyComment),
        ),
        { future, callback, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_rust_buffer(future, callback, continuation)
        },
        { future, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_rust_buffer(future, continuation)
        },
        { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeSshInstallOutcome.lift(it) },
        MobileException.ErrorHandler,
    )
}

suspend fun sshReadHostKey(host: String, port: UShort): SshHostKey {
    // host and port are lowered in the same way as in sshInstallAuthorizedKey. The future follows
    // the rust_buffer poll, complete and free path, and its result is lifted into SshHostKey.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_ssh_read_host_key(
            FfiConverterString.lower(host),
            FfiConverterUShort.lower(port),
        ),
        { future, callback, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_poll_rust_buffer(future, callback, continuation)
        },
        { future, continuation ->
            UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_complete_rust_buffer(future, continuation)
        },
        { future -> UniffiLib.INSTANCE.ffi_signet_mobile_core_rust_future_free_rust_buffer(future) },
        { FfiConverterTypeSshHostKey.lift(it) },
        MobileException.ErrorHandler,
    )
}

/**
 * The bytes a key signs for this statement.
 */
fun statementSigningBytes(statement: ByteArray): ByteArray {
    // Sits between the statement builders (decisionStatement, grantStatement,
    // deviceCommandStatement) and assembleSignedStatement. The statement is lowered once and the
    // result is lifted as a ByteArray.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_statement_signing_bytes(
                FfiConverterByteArray.lower(statement),
                status,
            )
        }
    )
}

fun summarizeRequest(
    category: String,
    title: String,
    body: String,
    contextJson: String,
    intentJson: String,
): RequestSummary {
    // The five strings are lowered in the order category, title, body, contextJson, intentJson.
    // The two JSON strings are passed as unparsed text, and the result is lifted into
    // RequestSummary.
    return FfiConverterTypeRequestSummary.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_summarize_request(
                FfiConverterString.lower(category),
                FfiConverterString.lower(title),
                FfiConverterString.lower(body),
                FfiConverterString.lower(contextJson),
                FfiConverterString.lower(intentJson),
                status,
            )
        }
    )
}

fun unsealWithSecret(secret: ByteArray, sealed: ByteArray): ByteArray {
    // secret is lowered first and sealed second. Both are ByteArray, so a swap still compiles. An
    // error status throws MobileException.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_unseal_with_secret(
                FfiConverterByteArray.lower(secret),
                FfiConverterByteArray.lower(sealed),
                status,
            )
        }
    )
}

fun x25519PublicFromSecret(secret: ByteArray): ByteArray {
    // Takes a secret ByteArray and lifts a public key ByteArray. An error status throws
    // MobileException.
    return FfiConverterByteArray.lift(
        uniffiRustCallWithError(MobileException.ErrorHandler) { status ->
            UniffiLib.INSTANCE.uniffi_signet_mobile_core_fn_func_x25519_public_from_secret(
                FfiConverterByteArray.lower(secret),
                status,
            )
        }
    )
}
