/*
 * Reads the manifest's upload-disabled flag, so uploads stay enabled unless the app sets that flag
 * to true.
 */
package com.gallevo.sdk.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Upload settings that the app gives in its manifest meta-data.
 */
final class UploadConfig {
  static boolean isUploadDisabled(final Context context) {
    try {
      final Bundle metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      // Missing meta-data or a missing key reads as false.
      return metaData != null && metaData.getBoolean("com.gallevo.sdk.upload.disabled");
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
