/*
 * Stand-in plumbing for the software YubiKey (see SoftwareYubiKey): Robolectric's ISO-DEP tag
 * technology, whose APDUs go to the key while it is in the field; once it is taken away the tag is
 * lost. Not part of the app.
 */
package com.galdarel.app;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class ShadowYubiKeyIsoDep extends ShadowIsoDep {
  private Tag tag;

  @Implementation
  @Override
  protected void __constructor__(Tag tag) {
    super.__constructor__(tag);
    this.tag = tag;
  }

  @Implementation
  @Override
  protected void connect() throws IOException {
    if (SoftwareYubiKey.inFieldAs(tag) == null) {
      throw new TagLostException();
    }
    super.connect();
  }

  @Implementation
  @Override
  protected boolean isConnected() {
    return super.isConnected() && SoftwareYubiKey.inFieldAs(tag) != null;
  }

  @Implementation
  @Override
  protected byte[] transceive(byte[] command) throws IOException {
    SoftwareYubiKey key = SoftwareYubiKey.inFieldAs(tag);
    if (key == null || !super.isConnected()) {
      throw new TagLostException();
    }
    return key.process(command);
  }
}
