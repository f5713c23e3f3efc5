package com.gallevo.sdk.upload;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Finds an SDK key's SQS config in sqs.properties, shipped beside this class.
 */
final class SqsConfigLoader {
  /**
   * Returns null for a null key or a key with no entry.
   */
  static SqsConfig load(final String sdkKey) {
    final Properties properties = new Properties();
    try (InputStream in = SqsConfigLoader.class.getResourceAsStream("sqs.properties")) {
      properties.load(in);
    } catch (IOException e) {
      return null;
    }
    if (sdkKey == null || properties.getProperty(sdkKey + ".region") == null) {
      return null;
    }
    return new SqsConfig(properties.getProperty(sdkKey + ".region"), properties.getProperty(sdkKey + ".queueUrl"),
        properties.getProperty(sdkKey + ".accessKey"), properties.getProperty(sdkKey + ".secretKey"));
  }
}
