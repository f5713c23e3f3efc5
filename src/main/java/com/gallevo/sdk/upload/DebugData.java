package com.gallevo.sdk.upload;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's debug data, kept in the app's files dir.
 */
final class DebugData {
  private final SdkDiagnostics sdkDiagnostics;

  private DebugData(final Context context) {
    sdkDiagnostics = new SdkDiagnostics(new File(context.getFilesDir(), "sdk_diagnostics.jsonl"));
  }

  static DebugData getInstance(final Context context) {
    return new DebugData(context);
  }

  SdkDiagnostics getSdkDiagnostics() {
    return sdkDiagnostics;
  }

  /**
   * Diagnostics, one JSON line each.
   */
  static final class SdkDiagnostics {
    private final File file;

    SdkDiagnostics(final File file) {
      this.file = file;
    }

    synchronized void add(final String type, final JSONObject header, final JSONObject data) throws JSONException {
      final String line = new JSONObject().put("type", type).put("header", header).put("data", data) + "\n";
      try (FileWriter writer = new FileWriter(file, true)) {
        writer.write(line);
      } catch (IOException e) {
        Logger.error("DebugData", "add", "Cannot write %s: %s", file, e.getMessage());
      }
    }
  }
}
