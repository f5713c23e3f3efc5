/*
 * Tests SqsUploader against a local HTTP server that records each sent message body and answers in
 * SQS's XML form, failing each request after the first failFrom. Each test points an uploader at
 * that server and sends GPS points. It then decodes the recorded bodies as Base64-wrapped Thrift
 * DataPointMessages to check batching, order, payload bytes and the return value. Further tests
 * cover failure, cancellation, unknown point types and missing configuration.
 */
package com.gallevo.sdk.upload;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.data.GPS;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

import okio.Buffer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SqsUploaderTest {
  // GPS points that one message holds: 196608 / (5 * 24 / 4)
  private static final int PER_MESSAGE = 6553;

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> bodies = new ArrayList<>();
  /**
   * Request n fails when n > failFrom, so the default never fails.
   */
  private int failFrom = Integer.MAX_VALUE;
  private HttpServer server;

  @Before
  public void startQueue() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      final String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
      // Keeps only the MessageBody form field and URL-decodes it, so bodies holds exactly what the
      // uploader sent.
      final String body = URLDecoder.decode(form.replaceAll(".*MessageBody=([^&]*).*", "$1"), UTF_8);
      bodies.add(body);
      // With failFrom at 1, the first request succeeds (size 1) and the second fails (size 2 > 1).
      final boolean fail = bodies.size() > failFrom;
      // A success reply carries the hex MD5 of the received body, as SQS does, so the client can
      // compare it.
      final byte[] answer = (fail
          ? "<ErrorResponse><Error><Code>InvalidParameterValue</Code></Error></ErrorResponse>"
          : "<SendMessageResponse><SendMessageResult><MD5OfMessageBody>" + ByteString.encodeUtf8(body).md5().hex()
              + "</MD5OfMessageBody><MessageId>m</MessageId></SendMessageResult></SendMessageResponse>").getBytes(UTF_8);
      exchange.sendResponseHeaders(fail ? 400 : 200, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopQueue() {
    server.stop(0);
  }

  private SqsUploader uploader(final String region) {
    final String queueUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/000000000000/q";
    return SqsUploader.create(context, "user", "session", "driver",
        new SqsConfig(region, queueUrl, "key", "secret"), new BasicAWSCredentials("key", "secret"));
  }

  private static List<GPS> points(final int count) {
    final List<GPS> points = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      // Timestamps 1000, 1001, … and a latitude that moves by 1e-6 make each point's bytes
      // distinct.
      points.add(new GPS(1000 + i, 52 + i / 1e6, 4.9));
    }
    return points;
  }

  private static DataPointMessage decode(final String body) throws Exception {
    final Buffer buffer = new Buffer().write(Base64.decode(body, Base64.NO_WRAP));
    return DataPointMessage.ADAPTER.read(new BinaryProtocol(new BufferTransport(buffer)));
  }

  @Test
  public void sendsPointsInOrderOverSeveralMessages() throws Exception {
    // 2 × 6553 + 1 = 13107 points, which fill two full messages and one holding the last point.
    final List<GPS> points = points(2 * PER_MESSAGE + 1);
    // The result is the last sent timestamp: 1000 + 13106 = 14106.
    assertEquals(1000 + 2 * PER_MESSAGE, uploader("us-east-1").uploadDataPoints(points, JobKt.Job(null)));
    assertEquals(3, bodies.size());
    final DataPointMessage first = decode(bodies.get(0));
    assertEquals(MessageType.Gps, first.messageType);
    assertEquals(1.0, first.priority, 0);
    assertEquals(List.of("user", "session", "driver"), List.of(first.userId, first.sessionId, first.driverId));
    final DataPointSerializer serializer = new DataPointSerializer();
    // The payload must equal DataPointSerializer's bytes for exactly the first 6553 points.
    assertEquals(ByteString.of(serializer.serialize(points.subList(0, PER_MESSAGE))), first.payload);
    assertEquals(ByteString.of(serializer.serialize(points.subList(2 * PER_MESSAGE, 2 * PER_MESSAGE + 1))),
        decode(bodies.get(2)).payload);
  }

  @Test
  public void stopsAtTheFirstFailedBatchAndSavesTheError() throws Exception {
    failFrom = 1;
    // Only the first batch is accepted, so the result is the timestamp of its last point, at index
    // 6552: 1000 + 6552 = 7552.
    assertEquals(1000 + PER_MESSAGE - 1, uploader("us-east-1").uploadDataPoints(points(3 * PER_MESSAGE), JobKt.Job(null)));
    // There is no third request, because sending stops at the failed second batch.
    assertEquals(2, bodies.size());
    final File diagnostics = new File(context.getFilesDir(), "sdk_diagnostics.jsonl");
    // The failure's error code has to reach the file that DebugData appends to.
    assertTrue(new String(Files.readAllBytes(diagnostics.toPath()), UTF_8).contains("InvalidParameterValue"));
  }

  @Test
  public void cancelledJobSendsNothing() {
    final CompletableJob job = JobKt.Job(null);
    job.cancel(null);
    assertEquals(-1, uploader("us-east-1").uploadDataPoints(points(3), job));
    assertTrue(bodies.isEmpty());
  }

  @Test
  public void unknownPointTypeIsLoggedNotSent() {
    // An anonymous subclass has no entry in MessageTypeRegistry, whose lookup is by exact class.
    final DataPoint point = new DataPoint(1) {
      public int uploadSizeBytes() { return 8; }
      protected void write(java.io.DataOutputStream out) { }
    };
    assertEquals(-1, uploader("us-east-1").uploadDataPoints(List.of(point), JobKt.Job(null)));
    assertTrue(ShadowLog.getLogsForTag("SQSUploader").stream().anyMatch(log -> log.msg.contains("Unknown DataPoint")));
    assertTrue(bodies.isEmpty());
  }

  @Test
  public void noUploaderForUnknownRegionDisabledUploadOrUnknownKey() throws Exception {
    assertNull(uploader("nowhere-1"));
    Gallevo.setup(context, "unknown", "driver", result -> { });
    // A key with no entry in sqs.properties gives no uploader.
    assertNull(SqsUploader.fromContext(context));
    Gallevo.setup(context, "local", "driver", result -> { });
    assertNotNull(SqsUploader.fromContext(context));
    // Setting the manifest flag that UploadConfig reads turns uploads off even for a known key.
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
        .applicationInfo.metaData.putBoolean("com.gallevo.sdk.upload.disabled", true);
    assertNull(SqsUploader.fromContext(context));
  }
}
