/*
 * Send-only message with code 22 whose 2-byte body is bOutput at byte 0 and bState at byte 1,
 * copied without any value checks.
 */
package com.belnotro.cms3;

public class MessageSetOutput extends Message {
		
	public byte	bOutput;
	public byte 	bState;
	
	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		stream[offset] = bOutput; 
		offset += 1;
		stream[offset] = bState;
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
	
	public static final int CODE = 22;
	public static int STREAM_LENGTH = 2;

	@Override
	public String toString() {
		return "MessageSetOutput: bOutput=" + bOutput + ", bState=" + bState;
	}

}
