/*
 * Builds the JSON header for each diagnostic record from the ids that setup stored, together with
 * the current insurance period and tracking id.
 */
package com.gallevo.sdk.upload;

import com.gallevo.sdk.database.Database;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Headers of the SDK's diagnostics: who, in which session and period, and when.
 */
final class DiagnosticJsonBuilder {
  static JSONObject createHeader(final Database database, final SessionInfo sessionInfo) {
    final Map<String, Object> header = new HashMap<>();
    header.put("userId", database.getUserId());
    header.put("sessionId", database.getSessionId());
    header.put("driverId", database.getDriverInfo().getDriverId());
    header.put("period", sessionInfo.period);
    header.put("trackingId", sessionInfo.trackingId);
    // This is the time the header is built, not the time the data was recorded.
    header.put("timestamp", System.currentTimeMillis());
    return new JSONObject(header);
  }
}
