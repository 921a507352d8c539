/*
 * Send-only message with code 21: bSize goes unchanged into byte 0 and dwReserved into bytes 1 to
 * 4, five bytes in all, with no index mapping.
 */
package com.belnotro.cms3;

public class MessageVideoRes extends Message {
	
	public byte bSize;
	
	public int dwReserved;
	
	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		stream[offset] = bSize; 
		offset++;
		intToStream(stream, offset, dwReserved);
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
	
	public static final int CODE = 21;
	public static int STREAM_LENGTH = 5;

	@Override
	public String toString() {
		return "MessageVideoRes: bSize=" + bSize + ", dwReserved=" + dwReserved;
	}

}
