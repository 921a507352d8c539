/*
 * Parses the 85-byte reply with code 0x21. It reads one item byte and a 4-byte parameter, then ten
 * 8-byte time values back to back into llTime1 to llTime10. msgToStream returns null, so the class
 * is only decoded, never sent.
 */
package com.belnotro.cms3;

public class MessageGetTimeReplay extends Message {
	
	public static final int CODE = 0x21;

	public byte  bItem;
	public int   dwParam;  //  getting time parameters
	public long  llTime1;
	public long  llTime2;
	public long  llTime3;
	public long  llTime4;
	public long  llTime5;
	public long  llTime6;
	public long  llTime7;
	public long  llTime8;
	public long  llTime9;
	public long  llTime10;
	
	/**
	 * 1 + 4 + 80 = 85 bytes; llTime10 starts at offset 77.
	 */
	public static final int STREAM_LENGTH = 1 + 4 + 10*8;
	
	@Override
	protected byte[] msgToStream() {
		return null;
	}

	@Override
	protected void streamToMsg(byte[] stream) {
		int offset = 0;
		bItem = stream[0]; offset += 1;
		dwParam = streamToInt(stream, offset); offset += 4;
		// Each time value takes 8 bytes, so llTime1 starts at offset 5 and llTimeN at 5 + 8*(N-1).
		llTime1 = streamToLong(stream, offset); offset += 8;
		llTime2 = streamToLong(stream, offset); offset += 8;
		llTime3 = streamToLong(stream, offset); offset += 8;
		llTime4 = streamToLong(stream, offset); offset += 8;
		llTime5 = streamToLong(stream, offset); offset += 8;
		llTime6 = streamToLong(stream, offset); offset += 8;
		llTime7 = streamToLong(stream, offset); offset += 8;
		llTime8 = streamToLong(stream, offset); offset += 8;
		llTime9 = streamToLong(stream, offset); offset += 8;
		llTime10 = streamToLong(stream, offset);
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
		return "MessageGetTimeReplay: ";
	}

}
