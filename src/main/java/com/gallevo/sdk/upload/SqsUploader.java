/*
 * Sends lists of data points to an Amazon SQS queue in size-limited batches. fromContext reads the
 * upload setting, SDK key and user, session and driver ids from the database, then hands off to
 * create, which checks the region and queue URL before building the client. uploadDataPoints
 * serializes each batch, wraps it in a Thrift DataPointMessage with a message type and priority,
 * base64-encodes it and sends it, stopping at the first failure. bytesSent is shared state that
 * grows across calls. Service errors and non-retryable client errors are stored as diagnostic
 * JSON.
 */
package com.gallevo.sdk.upload;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.InvalidMessageContentsException;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.Database;

import java.io.IOException;
import java.util.List;

import kotlinx.coroutines.Job;

import okio.Buffer;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public final class SqsUploader {
  private Context context;
  private String userId;
  private String sessionId;
  private String driverId;

  private AmazonSQSClient sqsClient;
  private String queueUrl;

  private DataPointSerializer serializer;
  /**
   * Running total of base64 body characters sent over the life of this instance; uploadDataPoints
   * logs the difference from its starting value as that call's total.
   */
  private long bytesSent = 0;

  private static final String TAG = "SQSUploader";

  /**
   * Private so that instances come only from create, which checks the region and queue URL first;
   * the client uses 10-second connection and socket timeouts.
   */
  private SqsUploader(final Context context, final String userId, final String sessionId, final String driverId,
      final AWSCredentials credentials, final String queueUrl, final Region awsRegion) {
    this.context = context;
    this.userId = userId;
    this.sessionId = sessionId;
    this.driverId = driverId;

    /* Setup credentials and Client */
    sqsClient = new AmazonSQSClient(credentials, new ClientConfiguration()
      .withConnectionTimeout(10 * 1000)
      .withSocketTimeout(10 * 1000)
    );

    /** Select region **/
    sqsClient.setRegion(awsRegion);
    this.queueUrl = queueUrl;

    this.serializer = new DataPointSerializer();
  }

  /**
   * Returns null when upload is disabled or the config loader returns null for the stored SDK key;
   * otherwise create may still return null.
   */
  public static SqsUploader fromContext(final Context context) {
    if (UploadConfig.isUploadDisabled(context)) {
      Logger.debug(TAG, "createInstance", "Upload disabled in manifest");
      return null;
    }

    final Database database = Database.getInstance(context);
    final SqsConfig sqsConfig =
        SqsConfigLoader.load(database.getAppConfiguration().sdkKey);
    if (sqsConfig == null) {
      Logger.debug(TAG, "createInstance", "SDK key is null, cannot create uploader");
      return null;
    }
    final BasicAWSCredentials basicAWSCredentials =
        new BasicAWSCredentials(sqsConfig.accessKey, sqsConfig.secretKey);
    return create(context, database.getUserId(), database.getSessionId(), database.getDriverInfo()
            .getDriverId(),
        sqsConfig,
        basicAWSCredentials);
  }

  /**
   * Returns null when the region name does not resolve or the queue URL is null; any exception
   * thrown while building the client is logged and also yields null.
   */
  public static SqsUploader create(final Context context, final String userId, final String sessionId, final String driverId,
      final SqsConfig awsConfig, final AWSCredentials awsCredentials) {
    final Region awsRegion = Region.getRegion(awsConfig.region);
    if (awsRegion == null || awsConfig.queueUrl == null) {
      Logger.debug(TAG, "createInstance", "Failed to create uploader with AWS Region: %s, and SQS Url: %s", awsConfig.region, awsConfig.queueUrl);
      return null;
    }

    try {
      Logger.debug(TAG, "createInstance", "Uploading to region: %s and queue: %s", awsRegion.getName(), awsConfig.queueUrl);
      return new SqsUploader(context, userId, sessionId, driverId, awsCredentials, awsConfig.queueUrl, awsRegion);
    } catch (Exception e) {
      Logger.error(TAG, "createInstance", "Exception in creating SQS uploader", e.getMessage());
      Logger.debug(TAG, "createInstance", Log.getStackTraceString(e));
    }
    return null;
  }

  long getBytesSent() {
    return this.bytesSent;
  }

  /**
   * Returns -1 for an empty list or a null queue URL. Otherwise returns the timestamp of the last
   * point in the last batch that was sent, or -1 if none was sent, so the caller can treat later
   * points as still pending. Cancellation is checked before each batch and returns the timestamp
   * reached so far.
   */
  public <T extends DataPoint> long uploadDataPoints(final List<T> list, final Job job) {
    if (list.size() == 0) {
      return -1;
    }

    if (this.queueUrl == null) {
      return -1;
    }

    final long startCount = this.bytesSent;
    // The first point's size is used for every batch, so the sizing holds only when all points
    // report the same size.
    final int dataPointSize = list.get(0).uploadSizeBytes();
    // Points per message, budgeting 5/4 of each point's raw size
    int dataPointsPerMessage = 196608/((5 * dataPointSize) / 4);

    long timestamp = -1L;
    int count = 0;

    // With 10000 points and 4915 per message, the batches cover 0-4915, 4915-9830 and 9830-10000,
    // and the loop ends at i = 3.
    for (int i = 0; i * dataPointsPerMessage < list.size(); i++) {
      if (job.isCancelled()) return timestamp;

      final int beginIndex = i * dataPointsPerMessage;
      final int endIndex = Math.min((i + 1) * dataPointsPerMessage, list.size());
      List<T> batch = list.subList(beginIndex, endIndex);

      boolean messageSent = false;
      try {
        final byte[] bytes = serializer.serialize(batch);
        // The message type comes from the runtime class of the batch's first element, looked up in
        // the registry.
        final Class dataPointsClass = batch.get(0).getClass();
        MessageType dataPointType =
            MessageTypeRegistry.forClass(dataPointsClass);

        if (dataPointType == null) {
          Logger.error(TAG, "uploadDataPointsBatch", "Unknown DataPoint class %s", dataPointsClass.getName());
          // An unknown type ends the upload with the timestamp of the last batch already sent.
          break;
        }

        final DataPointMessage.Builder messageBuilder = new DataPointMessage.Builder()
            .messageVersion((short) 3)
            .messageType(dataPointType)
            .sessionId(sessionId)
            .payload(ByteString.of(bytes))
            .platform(Platform.android)
            .protocolVersion((short) 4)
            .userId(userId)
            .driverId(driverId);

        // Exact class comparison, so subclasses and other types get no priority set.
        if (dataPointsClass == HighFreqGps.class) {
          messageBuilder.priority(2.0);
        } else if (dataPointsClass == GPS.class) {
          messageBuilder.priority(1.0);
        } else if (dataPointsClass == Motion.class) {
          messageBuilder.priority(5.0);
        }

        // Writes the message in Thrift binary form into an okio buffer; readByteArray drains it,
        // and NO_WRAP keeps the base64 body on one line.
        try (Buffer buffer = new Buffer(); BufferTransport transport = new BufferTransport(buffer)) {
          BinaryProtocol protocol = new BinaryProtocol(transport);
          messageBuilder.build().write(protocol);
          final String messageBody = Base64.encodeToString(buffer.readByteArray(), Base64.NO_WRAP);

          SendMessageRequest sendMessageRequest = new SendMessageRequest(this.queueUrl, messageBody);
          sqsClient.sendMessage(sendMessageRequest);

          // Counts base64 characters, which is about 4/3 of the binary message size, not the raw
          // payload.
          this.bytesSent += messageBody.length();
        }
        // Reached only after sendMessage returns without throwing.
        messageSent = true;
      } catch (InvalidMessageContentsException e) {
        Logger.debug(TAG, "uploadDataPointsBatch", "Invalid JSON encoding: " + e.toString());
      } catch (AmazonServiceException e) {
        Logger.debug(TAG, "uploadDataPointsBatch", "Amazon service could not receive the data. " +
          batch.get(0).getClass().getName() +
          ". Num datapoints: " + batch.size() + "\n" +
          e.toString());
        saveAwsExceptionInfo(e);
      } catch (AmazonClientException e) {
        final boolean retry = e.isRetryable();
        Logger.debug(TAG, "uploadDataPointsBatch", "Amazon client could not send data.\nERROR: " + e.toString() + ". isRetryable: " + retry);
        if (!retry) {
          saveAwsExceptionInfo(e);
        }
      } catch (IOException e) {
        Logger.debug(TAG, "uploadDataPointsBatch", "Couldn't write Data to protocol: " + e.getMessage());
      }
      // Any caught failure stops the loop, so later batches are not tried and the returned
      // timestamp never moves past a batch that failed.
      if (!messageSent) break;

      /* Track the last uploaded timestamp and the number of uploaded points */
      timestamp = batch.get(batch.size() - 1).timestamp;
      count += batch.size();
    }

    // Logs only when at least one batch was sent.
    if (count != 0) {
      Logger.debug(TAG, "uploadDataPoints", "Uploaded %s. %d/%d points, %d bytes, till %d.",
          list.get(0).getClass().getSimpleName(), count, list.size(), (bytesSent - startCount), timestamp);
    }
    return timestamp;
  }

  /**
   * Serializes the whole list in one pass and returns the raw byte length, without batching,
   * Thrift wrapping or base64.
   */
  public int serializedSize(List<? extends DataPoint> list) {
    return this.serializer.serialize(list).length;
  }

  /**
   * Builds a diagnostic header from the database and current session, tags it AwsExceptionInfo,
   * and adds the exception details to the SDK diagnostics. On a JSONException the entry is dropped
   * and only an error is logged.
   */
  private void saveAwsExceptionInfo(final AmazonClientException exception) {
    final Database database = Database.getInstance(this.context);
    final JSONObject header = DiagnosticJsonBuilder
        .createHeader(database, SessionInfo.current());
    try {
      header.put("diagnosticType", DiagnosticType.AwsExceptionInfo.value);
      JSONObject jsonObject = new JSONObject();
      // AmazonServiceException extends AmazonClientException, so this branch adds the service
      // name, error code, error type and HTTP status that the general branch lacks.
      if (exception instanceof AmazonServiceException) {
        AmazonServiceException e = (AmazonServiceException) exception;
        jsonObject.put("exceptionClass", e.getClass().getName());
        jsonObject.put("message", e.getMessage());
        jsonObject.put("serviceName", e.getServiceName());
        jsonObject.put("errorCode", e.getErrorCode());
        jsonObject.put("errorType", e.getErrorType());
        jsonObject.put("isRetryable", e.isRetryable());
        jsonObject.put("statusCode", e.getStatusCode());
      } else {
        jsonObject.put("exceptionClass", exception.getClass().getName());
        jsonObject.put("message", exception.getMessage());
        jsonObject.put("isRetryable", exception.isRetryable());
      }

      final DebugData debugData = DebugData.getInstance(context);
      debugData.getSdkDiagnostics().add("SdkDiagnostic", header, jsonObject);
    } catch (JSONException e) {
      Logger.error(TAG, "saveAwsExceptionInfoToDebugData", "JsonException in SdkDiagnostic debug data: " + exception.getMessage());
    }
  }
}
