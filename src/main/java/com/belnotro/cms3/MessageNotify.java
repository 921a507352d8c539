/*
 * Parses a server notification with code 10 into two 4-byte fields, dwCode at offset 0 and dwParam
 * at offset 4. msgToStream returns null, so the class is only used for receiving. The
 * SERVER_NOTIFY constants are byte values running from 0x0a to 0x17 in steps of one.
 */
package com.belnotro.cms3;

public class MessageNotify extends Message {
  public static final int CODE = 10;

  public static final byte SERVER_NOTIFY_OUTPUT_ON = 0x0a;
  public static final byte SERVER_NOTIFY_OUTPUT_OFF = 0x0b;
  public static final byte SERVER_NOTIFY_INPUT_ALARM_ON = 0x0c;
  public static final byte SERVER_NOTIFY_INPUT_ALARM_OFF = 0x0d;
  public static final byte SERVER_NOTIFY_CAM_NAME_CONFIG = 0x0e;
  public static final byte SERVER_NOTIFY_KEEP_ALIVE = 0x0f;
  public static final byte SERVER_NOTIFY_REC_STATE = 0x10;
  public static final byte SERVER_NOTIFY_WARNING = 0x11;
  public static final byte SERVER_NOTIFY_AUTOPAN_ON = 0x12;
  public static final byte SERVER_NOTIFY_AUTOPAN_OFF = 0x13;
  public static final byte SERVER_NOTIFY_MANUAL_REC_OFF = 0x14;
  public static final byte SERVER_NOTIFY_MANUAL_REC_ON = 0x15;
  public static final byte SERVER_NOTIFY_INPUT_STATE_ON = 0x16;
  public static final byte SERVER_NOTIFY_INPUT_STATE_OFF = 0x17;

  /**
   * The first int of the body, stored as read with no range check, so values outside the
   * SERVER_NOTIFY constants pass through unchanged.
   */
  public int dwCode;
  public int dwParam;
  public static final int STREAM_LENGTH = 8;

  @Override
  protected byte[] msgToStream() {
    return null;
  }

  @Override
  protected void streamToMsg(final byte[] stream) {
    int offset = 0;
    dwCode = streamToInt(stream, offset);
    offset += 4;
    dwParam = streamToInt(stream, offset);
  }

  @Override
  protected int getCode() {
    return CODE;
  }

  @Override
  protected int getStreamLength() {
    return STREAM_LENGTH;
  }

  @Override
  public String toString() {
    return "MessageNotify: dwCode=" + dwCode + ", dwParam=" + dwParam;
  }
}
