/*
 * Stores the app's SDK key and driver id, and reports which device settings stand in the way of
 * the SDK. setup writes both through Database, and isSDKSetup reads the key back from there, so
 * getGallevoSettings and GallevoInsurance depend on a setup having succeeded first.
 * getGallevoSettings runs a fixed series of permission and system-service checks and gathers
 * errors and warnings into two lists, which it hands to the callback in one GallevoSettings. Each
 * callback here is answered on the calling thread before the method returns.
 */
package com.gallevo.sdk;

import static com.gallevo.sdk.GallevoSettingType.*;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.gallevo.sdk.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry: setup with the app's SDK key and driver, and the check of the device's settings.
 */
public final class Gallevo {
  /**
   * Fails with an error message when the key or the driver id is empty.
   */
  public static void setup(final Context context, final String sdkKey, final String driverId,
      final GallevoOperationCallback callback) {
    if (sdkKey == null || sdkKey.isEmpty() || driverId == null || driverId.isEmpty()) {
      callback.onCompletion(new GallevoOperationResult("SDK key and driver id are required"));
      return;
    }
    // Each successful setup starts a new session id, and the stored key is what isSDKSetup looks
    // for.
    Database.getInstance(context).saveSetup(sdkKey, driverId);
    callback.onCompletion(new GallevoOperationResult(null));
  }

  /**
   * Only setup writes the key, and it rejects null or empty ones, so a non-null key means a setup
   * passed.
   */
  public static boolean isSDKSetup(final Context context) {
    return Database.getInstance(context).getAppConfiguration().sdkKey != null;
  }

  public static void getGallevoSettings(final Context context, final GallevoSettingsCallback callback) {
    if (!isSDKSetup(context)) {
      callback.onComplete(null);
      return;
    }
    final List<GallevoSettingError> errors = new ArrayList<>();
    final List<GallevoSettingWarning> warnings = new ArrayList<>();
    // Missing either permission gives the same single error.
    if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        || !granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
      errors.add(new GallevoSettingError(LOCATION_PERMISSION_DENIED, "Fine and background location are needed"));
    }
    if (!context.getSystemService(LocationManager.class).isLocationEnabled()) {
      errors.add(new GallevoSettingError(LOCATION_SETTINGS_ERROR, "Location is off"));
    }
    final PowerManager powerManager = context.getSystemService(PowerManager.class);
    // With power saver on, an app exempt from battery optimizations gets only a warning, and any
    // other app gets an error.
    if (powerManager.isPowerSaveMode()) {
      if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
        warnings.add(new GallevoSettingWarning(POWER_SAVER_MODE_ENABLED));
      } else {
        errors.add(new GallevoSettingError(POWER_SAVER_MODE_ENABLED, "Power saver is on"));
      }
    }
    if (context.getSystemService(ActivityManager.class).isBackgroundRestricted()) {
      errors.add(new GallevoSettingError(BACKGROUND_RESTRICTION_ENABLED, "The app is restricted in the background"));
    }
    final WifiManager wifiManager = context.getApplicationContext().getSystemService(WifiManager.class);
    // Wi-Fi being off is no error by itself while always-available scanning is still on.
    if (!wifiManager.isWifiEnabled() && !wifiManager.isScanAlwaysAvailable()) {
      errors.add(new GallevoSettingError(WIFI_SCANNING_DISABLED, "Wi-Fi scanning is off"));
    }
    try {
      context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
    } catch (PackageManager.NameNotFoundException e) {
      errors.add(new GallevoSettingError(GOOGLE_PLAY_SETTINGS_ERROR, "Google Play services are missing"));
    }
    callback.onComplete(new GallevoSettings(errors, warnings));
  }

  private static boolean granted(final Context context, final String permission) {
    return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }
}
