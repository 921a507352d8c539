/*
 * Send-only message with code 12 carrying two ints in an 8-byte body: iKeyQuality at offset 0 and
 * iDeltaQuality at offset 4. Incoming streams are not parsed.
 */
package com.belnotro.cms3;

public class MessageQuality extends Message {

	public int iKeyQuality;
	public int iDeltaQuality;
	
	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		intToStream(stream, offset, iKeyQuality);
		offset += 4;
		intToStream(stream, offset, iDeltaQuality);
		return stream;
	}

	@Override
	protected void streamToMsg(byte[] stream) {
		
	}

	@Override
	protected int getCode() {
		return CODE;
	}

	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

	public static final int CODE = 12;
	public static int STREAM_LENGTH = 4 + 4;
	
	@Override
	public String toString() {
		return "MessageQuality: iKeyQuality=" + iKeyQuality + ", iDeltaQuality=" + iDeltaQuality;
	}
}
