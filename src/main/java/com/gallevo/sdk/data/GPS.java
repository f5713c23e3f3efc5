/*
 * A timestamped latitude and longitude that writes itself into an upload payload as three 8-byte
 * big-endian values.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.upload.DataPoint;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A location fix.
 */
public class GPS extends DataPoint {
  public final double latitude;
  public final double longitude;

  public GPS(final long timestamp, final double latitude, final double longitude) {
    super(timestamp);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public int uploadSizeBytes() {
    // An 8-byte timestamp plus two 8-byte doubles gives 8 + 8 + 8 = 24, matching what write puts
    // out.
    return 24;
  }

  @Override
  protected void write(final DataOutputStream out) throws IOException {
    out.writeLong(timestamp);
    out.writeDouble(latitude);
    out.writeDouble(longitude);
  }
}
