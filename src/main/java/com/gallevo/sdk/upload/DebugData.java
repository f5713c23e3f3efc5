/*
 * Appends diagnostic records to a file in the app's files dir, one per line, each a JSON object
 * holding a type, a header and the data.
 */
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
  private final File diagnosticsFile;

  private DebugData(final Context context) {
    diagnosticsFile = new File(context.getFilesDir(), "sdk_diagnostics.jsonl");
  }

  /**
   * Each call builds a fresh instance, and all instances share only the file path.
   */
  static DebugData getInstance(final Context context) {
    return new DebugData(context);
  }

  SdkDiagnostics getSdkDiagnostics() {
    return new SdkDiagnostics();
  }

  /**
   * Diagnostics, one JSON line each.
   */
  final class SdkDiagnostics {
    void add(final String type, final JSONObject header, final JSONObject data) throws JSONException {
      final String line = new JSONObject().put("type", type).put("header", header).put("data", data) + "\n";
      // Locking on the class rather than on an instance serialises appends from every instance to
      // the same file.
      synchronized (DebugData.class) {
        try (FileWriter writer = new FileWriter(diagnosticsFile, true)) {
          writer.write(line);
        } catch (IOException e) {
          Logger.error("DebugData", "add", "Cannot write %s: %s", diagnosticsFile, e.getMessage());
        }
      }
    }
  }
}
