/*
 * Encodes a camera control command with code 24. The body holds the camera number and command type
 * as 2-byte shorts, then six 8-byte doubles, 52 bytes in all. Only sending is implemented;
 * streamToMsg is empty. The DOME_CMD, MOVE and SPEED constants are not read anywhere in this
 * class, which copies whatever wType and the value fields hold.
 */
package com.belnotro.cms3;

public class MessagePTZ extends Message {
	
	public static final byte DOME_CMD_UNKNOWN = 0;
	public static final byte DOME_CMD_MOVE = 1;
	public static final byte DOME_CMD_STEP = 2;
	public static final byte DOME_CMD_RECALL_POS = 11;
	
	public static final byte MOVE_LEFT = 0;
	public static final byte MOVE_RIGHT = 1;
	public static final byte MOVE_UP = 2;
	public static final byte MOVE_DOWN = 3;
	public static final byte ZOOM_IN = 4;
	public static final byte ZOOM_OUT = 5;
	
	public static final double SPEED_FAST = 1.0;
	public static final double SPEED_SLOW = 0.5;

	public static final double SPEED_1 = 0.3;
	public static final double SPEED_2 = 0.8;
	public static final double SPEED_3 = 1.0;
	public static final double SPEED_4 = 2.0;
	
	public short	nrCam;
	public short	wType;
	public double	value1;
	public double	value2;
	public double	value3;
	public double	value4;
	public double	value5;
	public double	value6;
	
	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		shortToStream(stream, offset, nrCam);  offset += 2;
		shortToStream(stream, offset, wType);  offset += 2;
		// value1 starts at offset 4 and value6 at 4 + 5*8 = 44, so the body ends at byte 52.
		doubleToStream(stream, offset, value1); offset += 8;
		doubleToStream(stream, offset, value2); offset += 8;
		doubleToStream(stream, offset, value3); offset += 8;
		doubleToStream(stream, offset, value4); offset += 8;
		doubleToStream(stream, offset, value5); offset += 8;
		doubleToStream(stream, offset, value6);
		return stream;
	}

	@Override
	protected void streamToMsg(byte[] stream) {

	}

	@Override
	protected int getCode() {
		return CODE;
	}
	
	public static final int CODE = 24;
	public static int STREAM_LENGTH = 2 + 2 + 6*8;

	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

	@Override
	public String toString() {
		return "MessagePTZ";
	}
}
