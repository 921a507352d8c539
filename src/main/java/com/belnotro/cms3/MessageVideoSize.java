/*
 * Send-only message with code 44 that writes eleven consecutive 4-byte ints, 44 bytes in all.
 * Camera number, window width and window height sit at offsets 0, 4 and 8, then dwReserved1 to
 * dwReserved8 at offsets 12 to 40. bSize and dwReserved are not part of the encoded body.
 */
package com.belnotro.cms3;

public class MessageVideoSize extends Message {
	public byte bSize;
	public int nCam;	// Camera number
	public int nCx;	// Width of camera window.
	public int nCy;	// Height of camera window.
	public int dwReserved;
	public int dwReserved1;
	public int dwReserved2;
	public int dwReserved3;
	public int dwReserved4;
	public int dwReserved5;
	public int dwReserved6;
	public int dwReserved7;
	public int dwReserved8;

	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		intToStream(stream, offset, nCam);
		offset += 4;
		intToStream(stream, offset, nCx);
		offset += 4;
		intToStream(stream, offset, nCy);
		offset += 4;
		// The reserved words start right after the height, so dwReserved8 ends at byte 44, exactly
		// STREAM_LENGTH.
		intToStream(stream, offset, dwReserved1);
		offset += 4;
		intToStream(stream, offset, dwReserved2);
		offset += 4;
		intToStream(stream, offset, dwReserved3);
		offset += 4;
		intToStream(stream, offset, dwReserved4);
		offset += 4;
		intToStream(stream, offset, dwReserved5);
		offset += 4;
		intToStream(stream, offset, dwReserved6);
		offset += 4;
		intToStream(stream, offset, dwReserved7);
		offset += 4;
		intToStream(stream, offset, dwReserved8);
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
	
	public static final int CODE = 44;
	public static int STREAM_LENGTH = 11*4;

	@Override
	public String toString() {
		return "MessageVideoSize";
	}
}
