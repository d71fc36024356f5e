/*
 * Stand-in for YubiKit's OpenPGP module (com.yubico.yubikit:openpgp is not served here; YubiKit's
 * core and android modules are). It holds only the members Signet calls, written from those callers
 * against the OpenPGP smart card commands (ISO 7816-4 APDUs), and sends them over YubiKit core's
 * SmartCardProtocol on whatever connection YubiKit hands over. Not part of the app.
 */
package com.yubico.yubikit.openpgp;

import com.yubico.yubikit.core.application.ApplicationNotAvailableException;
import com.yubico.yubikit.core.application.BadResponseException;
import com.yubico.yubikit.core.application.InvalidPinException;
import com.yubico.yubikit.core.keys.EllipticCurveValues;
import com.yubico.yubikit.core.keys.PublicKeyValues;
import com.yubico.yubikit.core.smartcard.Apdu;
import com.yubico.yubikit.core.smartcard.ApduException;
import com.yubico.yubikit.core.smartcard.AppId;
import com.yubico.yubikit.core.smartcard.SW;
import com.yubico.yubikit.core.smartcard.SmartCardConnection;
import com.yubico.yubikit.core.smartcard.SmartCardProtocol;
import com.yubico.yubikit.core.util.Tlvs;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A session with the OpenPGP application of a connected card. */
public class OpenPgpSession {
  private static final int INS_VERIFY = 0x20;
  private static final int INS_PSO = 0x2A;
  private static final int INS_GENERATE_ASYMMETRIC = 0x47;
  private static final int INS_GET_DATA = 0xCA;
  private static final int TAG_APPLICATION_RELATED_DATA = 0x6E;
  private static final int TAG_DISCRETIONARY_DATA = 0x73;
  private static final int TAG_PUBLIC_KEY = 0x7F49;
  private static final int TAG_PUBLIC_POINT = 0x86;
  private static final int ALGORITHM_EDDSA = 0x16;
  /** Ed25519 as OpenPGP cards name it: 1.3.6.1.4.1.11591.15.1. */
  private static final byte[] OID_ED25519 = {
    0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0xDA, 0x47, 0x0F, 0x01
  };

  private final SmartCardProtocol protocol;

  public OpenPgpSession(SmartCardConnection connection)
      throws IOException, ApplicationNotAvailableException {
    protocol = new SmartCardProtocol(connection);
    protocol.select(AppId.OPENPGP);
  }

  /** The public key in [ref]'s slot; this stand-in reads Ed25519 keys, as a Cv25519 value. */
  public PublicKeyValues getPublicKey(KeyRef ref)
      throws IOException, ApduException, BadResponseException {
    byte[] related =
        Tlvs.unpackValue(TAG_APPLICATION_RELATED_DATA, getData(TAG_APPLICATION_RELATED_DATA));
    byte[] attributes =
        Tlvs.decodeMap(Tlvs.unpackValue(TAG_DISCRETIONARY_DATA, related))
            .get(ref.algorithmAttributes);
    if (attributes == null
        || attributes.length < 2
        || attributes[0] != ALGORITHM_EDDSA
        || !Arrays.equals(Arrays.copyOfRange(attributes, 1, attributes.length), OID_ED25519)) {
      throw new BadResponseException("Key algorithm not handled by this stand-in");
    }
    byte[] response =
        protocol.sendAndReceive(
            new Apdu(0, INS_GENERATE_ASYMMETRIC, 0x81, 0, new byte[] {ref.crt, 0}));
    byte[] point = Tlvs.decodeMap(Tlvs.unpackValue(TAG_PUBLIC_KEY, response)).get(TAG_PUBLIC_POINT);
    if (point == null) {
      throw new BadResponseException("No public key in the card's answer");
    }
    return new PublicKeyValues.Cv25519(EllipticCurveValues.Ed25519, point);
  }

  /** The touch policy of [ref]'s slot. */
  public Uif getUif(KeyRef ref) throws IOException, ApduException {
    return Uif.fromValue(getData(ref.uif)[0] & 0xFF);
  }

  /**
   * Verifies the user PIN: for one signature (PW1 mode 81), or [extended] for the other
   * operations (mode 82). A refused PIN throws InvalidPinException with the tries left.
   */
  public void verifyUserPin(char[] pin, boolean extended)
      throws IOException, ApduException, InvalidPinException {
    ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(pin));
    byte[] pinBytes = Arrays.copyOf(encoded.array(), encoded.limit());
    Arrays.fill(encoded.array(), (byte) 0);
    try {
      protocol.sendAndReceive(new Apdu(0, INS_VERIFY, 0, extended ? 0x82 : 0x81, pinBytes));
    } catch (ApduException e) {
      int sw = e.getSw() & 0xFFFF;
      if ((sw & 0xFFF0) == 0x63C0) {
        throw new InvalidPinException(sw & 0x0F);
      }
      if (e.getSw() == SW.AUTH_METHOD_BLOCKED) {
        throw new InvalidPinException(0);
      }
      throw e;
    } finally {
      Arrays.fill(pinBytes, (byte) 0);
    }
  }

  /** Signs [payload] with the signature slot (PSO: COMPUTE DIGITAL SIGNATURE). */
  public byte[] sign(byte[] payload) throws IOException, ApduException {
    return protocol.sendAndReceive(new Apdu(0, INS_PSO, 0x9E, 0x9A, payload));
  }

  private byte[] getData(int tag) throws IOException, ApduException {
    return protocol.sendAndReceive(new Apdu(0, INS_GET_DATA, tag >> 8, tag & 0xFF, new byte[0]));
  }
}
