package com.gallevo.sdk.upload;

/**
 * The insurance period in force (0 for none, 1, 2 or 3) and its trip's tracking id, as
 * GallevoInsurance last set them.
 */
public final class SessionInfo {
  private static volatile SessionInfo current = new SessionInfo(0, null);

  public final int period;
  public final String trackingId;

  public SessionInfo(final int period, final String trackingId) {
    this.period = period;
    this.trackingId = trackingId;
  }

  public static SessionInfo current() {
    return current;
  }

  public static void setCurrent(final SessionInfo sessionInfo) {
    current = sessionInfo;
  }
}
