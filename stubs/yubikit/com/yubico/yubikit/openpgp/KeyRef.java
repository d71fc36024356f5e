/*
 * Stand-in for YubiKit's OpenPGP module (com.yubico.yubikit:openpgp is not served here); see
 * OpenPgpSession. Only the slot Signet uses, with the data objects that describe it on the card.
 */
package com.yubico.yubikit.openpgp;

/** An OpenPGP key slot. */
public enum KeyRef {
  SIG((byte) 0xB6, 0xC1, 0xD6);

  /** Control reference template naming the slot in GENERATE ASYMMETRIC KEY PAIR. */
  final byte crt;
  /** Data object holding the slot's algorithm attributes. */
  final int algorithmAttributes;
  /** Data object holding the slot's touch policy (user interaction flag). */
  final int uif;

  KeyRef(byte crt, int algorithmAttributes, int uif) {
    this.crt = crt;
    this.algorithmAttributes = algorithmAttributes;
    this.uif = uif;
  }
}
