package com.galdarel.app.service;

/**
 * Holds private constants only; nothing outside this class can read them.
 */
public final class WakeWorkKt {
  /** Input key for the route hex. */
  private static final String INPUT_ROUTE_HEX = "route_hex";

  private static final String REQUEST_CHANNEL = "signet_requests";

  private static final String TAG = "SignetWake";
}
