/*
 * Send-only request with code 0x1A whose 4-byte body holds only iCode, written by msgToStream;
 * streamToMsg reads nothing from incoming streams.
 */
package com.belnotro.cms3;

public class MessageGetArchState extends Message {

	public static final int CODE = 0x1A;

	public int iCode;
	
	public static final int STREAM_LENGTH = 4;  

	@Override
	protected byte[] msgToStream() {
		byte[] stream = new byte[STREAM_LENGTH];
		intToStream(stream, 0, iCode);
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
		return "MessageGetArchState: bType=" + iCode;
	}
}
