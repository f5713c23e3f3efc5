package com.gallevo.sdk;

/**
 * Answered once with the device's settings as the SDK sees them, or null before setup.
 */
public interface GallevoSettingsCallback {
  void onComplete(GallevoSettings gallevoSettings);
}
