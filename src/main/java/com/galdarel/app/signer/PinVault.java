package com.galdarel.app.signer;

import java.util.Set;

import kotlin.Pair;

/** Storage for remembered PINs. */
public interface PinVault {
  /** Wipe every remembered entry. */
  void clear();

  /** The keys of the remembered PINs. */
  Set<String> keys();

  /** The app-wide last-activity time. */
  long lastMotion();

  /** The entry stored under [key]. */
  RememberedPin read(String key);

  /** Forget one remembered PIN. */
  void remove(String key);

  /** Set the app-wide last-activity time. */
  void setLastMotion(long ms);

  /** The timing stamps of the entry stored under [key]. */
  Pair<Long, Integer> timing(String key);

  /** Store [entry] under [key]. */
  void write(String key, RememberedPin entry);
}
