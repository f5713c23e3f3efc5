/*
 * A timestamped three-axis accelerometer sample that writes itself into an upload payload as a
 * long followed by three floats.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.upload.DataPoint;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An accelerometer sample on the device's three axes.
 */
public final class Motion extends DataPoint {
  public final float x;
  public final float y;
  public final float z;

  public Motion(final long timestamp, final float x, final float y, final float z) {
    super(timestamp);
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public int uploadSizeBytes() {
    // An 8-byte timestamp plus three 4-byte floats gives 8 + 3 × 4 = 20, matching what write puts
    // out.
    return 20;
  }

  @Override
  protected void write(final DataOutputStream out) throws IOException {
    out.writeLong(timestamp);
    out.writeFloat(x);
    out.writeFloat(y);
    out.writeFloat(z);
  }
}
