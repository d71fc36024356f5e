/*
 * Stand-in for YubiKit's OpenPGP module (com.yubico.yubikit:openpgp is not served here); see
 * OpenPgpSession.
 */
package com.yubico.yubikit.openpgp;

/** A slot's touch policy, as the first byte of its user interaction flag data object. */
public enum Uif {
  OFF(0x00),
  ON(0x01);

  final int value;

  Uif(int value) {
    this.value = value;
  }

  static Uif fromValue(int value) {
    for (Uif uif : values()) {
      if (uif.value == value) {
        return uif;
      }
    }
    throw new IllegalArgumentException("Touch policy not handled by this stand-in: " + value);
  }
}
