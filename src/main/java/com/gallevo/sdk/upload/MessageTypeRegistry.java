package com.gallevo.sdk.upload;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;

import java.util.Map;

/**
 * The message type of each data point class, by exact class: any other class has none.
 */
final class MessageTypeRegistry {
  private static final Map<Class<?>, MessageType> TYPES = Map.of(
      GPS.class, MessageType.Gps,
      HighFreqGps.class, MessageType.HighFreqGps,
      Motion.class, MessageType.Motion);

  static MessageType forClass(final Class<?> dataPointClass) {
    return TYPES.get(dataPointClass);
  }
}
