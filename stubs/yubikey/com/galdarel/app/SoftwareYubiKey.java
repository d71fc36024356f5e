/*
 * Stand-in for a YubiKey, a device that can't be had here: a software OpenPGP card with an Ed25519
 * signing key, a user PIN with a retry counter and a touch policy, answering the card's APDUs.
 * holdToPhone() brings it into the phone's NFC field under Robolectric: reader mode then discovers
 * it as an ISO-DEP tag (ShadowYubiKeyNfcAdapter) and the tag's APDUs reach it (ShadowYubiKeyIsoDep),
 * so YubiKit's own NFC discovery hands the app a device for it. Not part of the app.
 */
package com.galdarel.app;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.robolectric.Shadows.shadowOf;

public final class SoftwareYubiKey {
  private static final byte[] OPENPGP_AID = {(byte) 0xD2, 0x76, 0x00, 0x01, 0x24, 0x01};
  /** EdDSA (algorithm 0x16) on the Ed25519 curve OID 1.3.6.1.4.1.11591.15.1. */
  private static final byte[] ED25519_ATTRIBUTES = {
    0x16, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0xDA, 0x47, 0x0F, 0x01
  };
  private static final int PIN_TRIES = 3;
  private static final int SW_OK = 0x9000;
  private static final int SW_SECURITY_STATUS_NOT_SATISFIED = 0x6982;
  private static final int SW_AUTH_METHOD_BLOCKED = 0x6983;
  private static final int SW_CONDITIONS_NOT_SATISFIED = 0x6985;
  private static final int SW_FILE_NOT_FOUND = 0x6A82;
  private static final int SW_REFERENCED_DATA_NOT_FOUND = 0x6A88;
  private static final int SW_INS_NOT_SUPPORTED = 0x6D00;

  private static volatile SoftwareYubiKey inField;

  private final KeyPair keyPair;
  private final byte[] publicKey;
  private final byte[] pin;
  private final boolean touchRequired;
  private final Semaphore touches = new Semaphore(0);
  private final Tag tag;
  private int pinTriesLeft = PIN_TRIES;
  private boolean selected;
  private boolean pinVerifiedForSignature;

  public SoftwareYubiKey(String pin, boolean touchRequired) throws GeneralSecurityException {
    keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
    byte[] encoded = keyPair.getPublic().getEncoded();
    // An Ed25519 SubjectPublicKeyInfo ends with the 32-byte raw key.
    publicKey = Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
    this.pin = pin.getBytes(StandardCharsets.UTF_8);
    this.touchRequired = touchRequired;
    byte[] id = new byte[7];
    new SecureRandom().nextBytes(id);
    tag =
        Tag.createMockTag(id, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
  }

  /** The raw 32-byte Ed25519 public key of the signature slot. */
  public byte[] publicKey() {
    return publicKey.clone();
  }

  public synchronized int pinTriesLeft() {
    return pinTriesLeft;
  }

  /** Touches the key's contact, confirming one signature under the touch policy. */
  public void touch() {
    touches.release();
  }

  /**
   * Holds the key against the phone: the phone has NFC, turned on, and a reader-mode session that
   * is running now or starts later discovers the key.
   */
  public void holdToPhone() {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_NFC, true);
    ShadowNfcAdapter.setNfcHardwareExists(true);
    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
    shadowOf(adapter).setEnabled(true);
    inField = this;
    if (shadowOf(adapter).isInReaderMode()) {
      shadowOf(adapter).dispatchTagDiscovered(tag);
    }
  }

  /** Takes whichever key is held to the phone away from it. */
  public static void takeAway() {
    inField = null;
  }

  /** The key in the field that [tag] was discovered for, or null once it has left. */
  static SoftwareYubiKey inFieldAs(Tag tag) {
    SoftwareYubiKey key = inField;
    return key != null && key.tag == tag ? key : null;
  }

  /** The key in the field, discovered by a reader-mode session that starts with [callback]. */
  static void discoverBy(NfcAdapter.ReaderCallback callback) {
    SoftwareYubiKey key = inField;
    if (key != null) {
      new Thread(() -> callback.onTagDiscovered(key.tag)).start();
    }
  }

  /** Answers one command APDU (short form) with its response data and status word. */
  synchronized byte[] process(byte[] apdu) {
    int ins = apdu[1] & 0xFF;
    int p1 = apdu[2] & 0xFF;
    int p2 = apdu[3] & 0xFF;
    byte[] data =
        apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
    if (ins == 0xA4) {
      selected = Arrays.equals(data, OPENPGP_AID);
      pinVerifiedForSignature = false;
      return status(new byte[0], selected ? SW_OK : SW_FILE_NOT_FOUND);
    }
    if (!selected) {
      return status(new byte[0], SW_CONDITIONS_NOT_SATISFIED);
    }
    switch (ins) {
      case 0xCA:
        return getData((p1 << 8) | p2);
      case 0x47:
        if (p1 != 0x81 || data.length < 1 || data[0] != (byte) 0xB6) {
          return status(new byte[0], SW_REFERENCED_DATA_NOT_FOUND);
        }
        return status(tlv(0x7F49, tlv(0x86, publicKey)), SW_OK);
      case 0x20:
        return verify(p2, data);
      case 0x2A:
        if (p1 != 0x9E || p2 != 0x9A) {
          return status(new byte[0], SW_REFERENCED_DATA_NOT_FOUND);
        }
        return sign(data);
      default:
        return status(new byte[0], SW_INS_NOT_SUPPORTED);
    }
  }

  private byte[] getData(int tag) {
    switch (tag) {
      case 0x6E:
        return status(tlv(0x6E, tlv(0x73, tlv(0xC1, ED25519_ATTRIBUTES))), SW_OK);
      case 0xD6:
        return status(new byte[] {(byte) (touchRequired ? 0x01 : 0x00), 0x20}, SW_OK);
      default:
        return status(new byte[0], SW_REFERENCED_DATA_NOT_FOUND);
    }
  }

  private byte[] verify(int mode, byte[] candidate) {
    if (pinTriesLeft == 0) {
      return status(new byte[0], SW_AUTH_METHOD_BLOCKED);
    }
    if (!Arrays.equals(candidate, pin)) {
      pinTriesLeft--;
      pinVerifiedForSignature = false;
      return status(new byte[0], 0x63C0 | pinTriesLeft);
    }
    pinTriesLeft = PIN_TRIES;
    // PW1 in mode 81 allows one signature; mode 82 covers the other operations.
    pinVerifiedForSignature = mode == 0x81;
    return status(new byte[0], SW_OK);
  }

  private byte[] sign(byte[] message) {
    if (!pinVerifiedForSignature) {
      return status(new byte[0], SW_SECURITY_STATUS_NOT_SATISFIED);
    }
    pinVerifiedForSignature = false;
    try {
      if (touchRequired && !touches.tryAcquire(15, TimeUnit.SECONDS)) {
        return status(new byte[0], SW_CONDITIONS_NOT_SATISFIED);
      }
      Signature signer = Signature.getInstance("Ed25519");
      signer.initSign(keyPair.getPrivate());
      signer.update(message);
      return status(signer.sign(), SW_OK);
    } catch (GeneralSecurityException | InterruptedException e) {
      return status(new byte[0], SW_CONDITIONS_NOT_SATISFIED);
    }
  }

  private static byte[] tlv(int tag, byte[] value) {
    byte[] tagBytes = tag > 0xFF ? new byte[] {(byte) (tag >> 8), (byte) tag} : new byte[] {(byte) tag};
    byte[] length =
        value.length < 0x80
            ? new byte[] {(byte) value.length}
            : new byte[] {(byte) 0x81, (byte) value.length};
    byte[] out = new byte[tagBytes.length + length.length + value.length];
    System.arraycopy(tagBytes, 0, out, 0, tagBytes.length);
    System.arraycopy(length, 0, out, tagBytes.length, length.length);
    System.arraycopy(value, 0, out, tagBytes.length + length.length, value.length);
    return out;
  }

  private static byte[] status(byte[] data, int sw) {
    byte[] out = Arrays.copyOf(data, data.length + 2);
    out[data.length] = (byte) (sw >> 8);
    out[data.length + 1] = (byte) sw;
    return out;
  }
}
