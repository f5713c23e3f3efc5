package com.gallevo.sdk.data;

/**
 * A location fix of the high-frequency stream: GPS's fields, sent as its own message type.
 */
public final class HighFreqGps extends GPS {
  public HighFreqGps(final long timestamp, final double latitude, final double longitude) {
    super(timestamp, latitude, longitude);
  }
}
