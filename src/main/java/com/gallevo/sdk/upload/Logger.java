package com.gallevo.sdk.upload;

import android.util.Log;

/**
 * The SDK's log: "method: message" to android.util.Log. A message with arguments is a format.
 */
final class Logger {
  static void debug(final String tag, final String method, final String format, final Object... args) {
    Log.d(tag, method + ": " + (args.length == 0 ? format : String.format(format, args)));
  }

  static void error(final String tag, final String method, final String format, final Object... args) {
    Log.e(tag, method + ": " + (args.length == 0 ? format : String.format(format, args)));
  }
}
