/*
 * Send-only message with code 0x1E: one bEnable byte at offset 0, followed by the 4-byte
 * dwReserved at offset 1, five bytes in all.
 */
package com.belnotro.cms3;

public class MessageRecStateCmd extends Message {

	public static final int CODE = 0x1E;
	public static final int STREAM_LENGTH = 1 + 4;
	
	public byte bEnable;
	public int dwReserved;
	
	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		stream[offset] = bEnable;
		offset += 1;
		intToStream(stream, offset, dwReserved);
		offset += 4;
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
		return "MessageRecStateCmd: ";
	}
}
