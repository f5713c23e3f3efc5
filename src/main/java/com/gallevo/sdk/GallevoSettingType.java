package com.gallevo.sdk;

/**
 * What a setting error or warning is about.
 */
public enum GallevoSettingType {
  LOCATION_PERMISSION_DENIED,
  LOCATION_SETTINGS_ERROR,
  POWER_SAVER_MODE_ENABLED,
  BACKGROUND_RESTRICTION_ENABLED,
  WIFI_SCANNING_DISABLED,
  GOOGLE_PLAY_SETTINGS_ERROR
}
