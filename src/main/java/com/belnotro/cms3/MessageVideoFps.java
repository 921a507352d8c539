/*
 * Send-only message with code 22 and a 5-byte body: a frame-rate byte mapped from the index bFps,
 * then the 4-byte dwReserved at offset 1.
 */
package com.belnotro.cms3;

public class MessageVideoFps extends Message {
	
	public byte bFps;
	
	public int dwReserved;
	
	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		// Map the fps index to the protocol's fps value
		switch (bFps) {
			case 0: stream[offset] = 0x01; break;
			case 1: stream[offset] = 0x02; break;
			case 2: stream[offset] = 0x04; break;
			case 3: stream[offset] = 0x08; break;
			case 4: stream[offset] = 0x10; break;
			// Index 5 sends 0, and any index outside 0 to 5 matches no case and also leaves byte 0
			// at 0, since the new array is zero-filled.
			case 5: stream[offset] = 0x00; break;
		}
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
	
	public static final int CODE = 22;
	public static int STREAM_LENGTH = 5;

	@Override
	public String toString() {
		return "MessageVideoFps: bFps=" + bFps + ", dwReserved=" + dwReserved;
	}

}
