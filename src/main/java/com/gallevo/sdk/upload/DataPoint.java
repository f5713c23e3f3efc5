package com.gallevo.sdk.upload;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A timed sample that SqsUploader sends. write() puts out exactly uploadSizeBytes() bytes.
 */
public abstract class DataPoint {
  public final long timestamp;

  protected DataPoint(final long timestamp) {
    this.timestamp = timestamp;
  }

  public abstract int uploadSizeBytes();

  /**
   * Writes the timestamp, then the point's own fields, big-endian.
   */
  protected abstract void write(DataOutputStream out) throws IOException;
}
