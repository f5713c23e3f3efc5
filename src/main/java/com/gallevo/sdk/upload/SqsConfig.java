package com.gallevo.sdk.upload;

/**
 * Where SqsUploader sends and as whom: an AWS region name, a queue URL and the credentials.
 */
public final class SqsConfig {
  public final String region;
  public final String queueUrl;
  public final String accessKey;
  public final String secretKey;

  public SqsConfig(final String region, final String queueUrl, final String accessKey, final String secretKey) {
    this.region = region;
    this.queueUrl = queueUrl;
    this.accessKey = accessKey;
    this.secretKey = secretKey;
  }
}
