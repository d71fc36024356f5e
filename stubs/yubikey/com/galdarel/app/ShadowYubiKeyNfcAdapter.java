/*
 * Stand-in plumbing for the software YubiKey (see SoftwareYubiKey): Robolectric's NFC adapter, where
 * a reader-mode session that starts while the key is held to the phone discovers it. Not part of
 * the app.
 */
package com.galdarel.app;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

@Implements(NfcAdapter.class)
public class ShadowYubiKeyNfcAdapter extends ShadowNfcAdapter {
  @Implementation
  @Override
  protected void enableReaderMode(
      Activity activity, NfcAdapter.ReaderCallback callback, int flags, Bundle extras) {
    super.enableReaderMode(activity, callback, flags, extras);
    SoftwareYubiKey.discoverBy(callback);
  }
}
