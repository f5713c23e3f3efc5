package com.gallevo.sdk.upload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * The payload of a message: the points' fields one after another, big-endian.
 */
final class DataPointSerializer {
  byte[] serialize(final List<? extends DataPoint> list) {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final DataOutputStream out = new DataOutputStream(bytes);
    try {
      for (DataPoint point : list) {
        point.write(out);
      }
    } catch (IOException e) {
      // A ByteArrayOutputStream throws none.
      throw new UncheckedIOException(e);
    }
    return bytes.toByteArray();
  }
}
