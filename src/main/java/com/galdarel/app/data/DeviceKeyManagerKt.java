package com.galdarel.app.data;

/**
 * Holds only a private tag, so nothing outside this class reads it.
 */
public final class DeviceKeyManagerKt {
  private static final String TAG = "DeviceKeyManager";
}
