package com.gallevo.sdk.insurance;

import android.content.Context;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.upload.SessionInfo;

/**
 * Insurance periods: 1 while the driver waits for a trip, 2 on the way to its pickup and 3 with
 * the passenger, these two with the trip's tracking id. Each call answers its callback once.
 */
public final class GallevoInsurance {
  public static void startDriveWithPeriod1(final Context context, final GallevoOperationCallback callback) {
    setPeriod(context, 1, null, callback);
  }

  public static void startDriveWithPeriod2(final Context context, final String trackingId,
      final GallevoOperationCallback callback) {
    setPeriod(context, 2, trackingId, callback);
  }

  public static void startDriveWithPeriod3(final Context context, final String trackingId,
      final GallevoOperationCallback callback) {
    setPeriod(context, 3, trackingId, callback);
  }

  public static void stopPeriod(final Context context, final GallevoOperationCallback callback) {
    setPeriod(context, 0, null, callback);
  }

  private static void setPeriod(final Context context, final int period, final String trackingId,
      final GallevoOperationCallback callback) {
    if (!Gallevo.isSDKSetup(context)) {
      callback.onCompletion(new GallevoOperationResult("SDK is not set up"));
    } else if (period > 1 && (trackingId == null || trackingId.isEmpty())) {
      callback.onCompletion(new GallevoOperationResult("Tracking id is required"));
    } else {
      SessionInfo.setCurrent(new SessionInfo(period, trackingId));
      callback.onCompletion(new GallevoOperationResult(null));
    }
  }
}
