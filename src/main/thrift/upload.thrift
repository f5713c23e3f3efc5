// Wire format of the messages that SqsUploader sends to SQS, Base64 over BinaryProtocol.
namespace java com.gallevo.sdk.upload

enum MessageType {
  Gps = 1,
  HighFreqGps = 2,
  Motion = 3
}

enum Platform {
  android = 1
}

enum DiagnosticType {
  AwsExceptionInfo = 1
}

struct DataPointMessage {
  1: i16 messageVersion,
  2: MessageType messageType,
  3: string sessionId,
  4: binary payload,
  5: Platform platform,
  6: i16 protocolVersion,
  7: string userId,
  8: string driverId,
  9: optional double priority
}
