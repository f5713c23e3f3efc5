/*
 * Keeps the SDK's setup in a private SharedPreferences file and returns it as plain values and
 * small holder objects. getInstance keeps one instance bound to the application context and
 * replaces it if a different application context arrives. saveSetup is the only writer here, and
 * every getter returns null for a value that no setup has stored.
 */
package com.gallevo.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's stored state, in SharedPreferences: one instance for the app's process.
 */
public final class Database {
  private static Database instance;

  private final Context context;
  private final SharedPreferences preferences;

  private Database(final Context context) {
    this.context = context;
    this.preferences = context.getSharedPreferences("gallevo_sdk", Context.MODE_PRIVATE);
  }

  public static synchronized Database getInstance(final Context context) {
    // Holding the application context keeps the instance from tying itself to a short-lived
    // activity or service context.
    final Context application = context.getApplicationContext();
    if (instance == null || instance.context != application) {
      instance = new Database(application);
    }
    return instance;
  }

  /**
   * Stores a setup's key and driver id with a new session id; the user id stays from the first.
   */
  public void saveSetup(final String sdkKey, final String driverId) {
    // An existing user id is kept, and a random UUID is used only when none is stored yet, so the
    // user id survives repeated setups while the session id does not. apply writes to disk in the
    // background, but reads through the same SharedPreferences see the new values at once.
    preferences.edit()
        .putString("sdkKey", sdkKey)
        .putString("driverId", driverId)
        .putString("userId", preferences.getString("userId", UUID.randomUUID().toString()))
        .putString("sessionId", UUID.randomUUID().toString())
        .apply();
  }

  public AppConfiguration getAppConfiguration() {
    return new AppConfiguration(preferences.getString("sdkKey", null));
  }

  public String getUserId() {
    return preferences.getString("userId", null);
  }

  public String getSessionId() {
    return preferences.getString("sessionId", null);
  }

  public DriverInfo getDriverInfo() {
    return new DriverInfo(preferences.getString("driverId", null));
  }

  public static final class AppConfiguration {
    public final String sdkKey;

    AppConfiguration(final String sdkKey) {
      this.sdkKey = sdkKey;
    }
  }

  public static final class DriverInfo {
    private final String driverId;

    DriverInfo(final String driverId) {
      this.driverId = driverId;
    }

    public String getDriverId() {
      return driverId;
    }
  }
}
