/*
 * Receive-only message with code 0x2B. streamToMsg reads seven consecutive 4-byte ints from a
 * 28-byte body, in field order from dwMotion at offset 0 to dwReserved1 at offset 24. msgToStream
 * returns null.
 */
package com.belnotro.cms3;

public class MessageServerStateNotify extends Message {

	public static final int CODE = 0x2B;
	public static final int STREAM_LENGTH = 7*4;
	
	public int dwMotion;
	public int dwSound;
	public int dwSignal;
	public int dwRecSound;
	public int dwRecVideo;
	public int dwReserved0;
	public int dwReserved1;
	
	@Override
	protected byte[] msgToStream() {
		return null;
	}

	@Override
	protected void streamToMsg(byte[] stream) {
		int offset = 0;
		dwMotion = streamToInt(stream, offset); offset += 4;
		dwSound = streamToInt(stream, offset); offset += 4;
		dwSignal = streamToInt(stream, offset); offset += 4;
		dwRecSound = streamToInt(stream, offset); offset += 4;
		dwRecVideo = streamToInt(stream, offset); offset += 4;
		dwReserved0 = streamToInt(stream, offset); offset += 4;
		dwReserved1 = streamToInt(stream, offset);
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
		return "MessageServerStateNotify";
	}
}
