/*
 * Send-only request with code 0x20 that puts bInput in byte 0 and dwParam in bytes 1 to 4, five
 * bytes in all.
 */
package com.belnotro.cms3;

public class MessageGetTimeCmd extends Message {
	
	public static final int CODE = 0x20;

	public byte  bInput;
	public int   dwParam;  //  getting time parameters 
	
	public static final int STREAM_LENGTH = 1 + 4;
	
	@Override
	protected byte[] msgToStream() {
		byte[] stream = new byte[STREAM_LENGTH];
		stream[0] = bInput;
		// dwParam starts at offset 1, right after the single input byte.
		intToStream(stream, 1, dwParam);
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
		return "MessageGetTimeCmd: ";
	}

}
