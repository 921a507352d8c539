/*
 * Send-only message with code 0x29 that writes dwState, dwReserved0 and dwReserved1 as consecutive
 * 4-byte ints at offsets 0, 4 and 8 of a 12-byte body; streamToMsg reads nothing.
 */
package com.belnotro.cms3;

public class MessageServerStateCmd extends Message {

	public static final int CODE = 0x29;
	public static final int STREAM_LENGTH = 3*4;
	
	public int dwState;
	public int dwReserved0;
	public int dwReserved1;
	
	@Override
	protected byte[] msgToStream() {
		byte[] stream = new byte[STREAM_LENGTH];
		int offset = 0;
		intToStream(stream, offset, dwState);
		offset += 4;
		intToStream(stream, offset, dwReserved0);
		offset += 4;
		intToStream(stream, offset, dwReserved1);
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

	@Override
	public String toString() {
		return "MessageServerStateCmd";
	}
}
