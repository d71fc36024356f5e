/*
 * Marker singleton with no fields; INSTANCE is its only instance.
 */
package uniffi.signet_mobile_core;

public final class NoPointer {
    public static final NoPointer INSTANCE = new NoPointer();

    private NoPointer() {
    }
}
