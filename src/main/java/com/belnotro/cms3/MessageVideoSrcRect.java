/*
 * Send-only message with code 46 that writes nine consecutive 4-byte ints into a 36-byte body. The
 * ints are the camera number, the source rectangle position and size, dwFlags and three reserved
 * words. SRC_NORMALIZED and SRC_ABSOLUTE are not read here; msgToStream copies whatever dwFlags
 * holds.
 */
package com.belnotro.cms3;

public class MessageVideoSrcRect extends Message {
	public static final int CODE = 46;
	
	public static final byte SRC_NORMALIZED = 0;
	public static final byte SRC_ABSOLUTE = 1;
	
	public int nCam;		// Camera number
	public int nSrcPx;
	public int nSrcPy;
	public int nSrcCx;
	public int nSrcCy;
	public int dwFlags;
	public int dwReserved1;
	public int dwReserved2;
	public int dwReserved3;
	
	@Override
	protected void streamToMsg(byte[] stream) {
		
	}

	@Override
	protected byte[] msgToStream() {
		int offset = 0;
		byte[] stream = new byte[STREAM_LENGTH];
		intToStream(stream, offset, nCam);
		offset += 4;
		intToStream(stream, offset, nSrcPx);
		offset += 4;
		intToStream(stream, offset, nSrcPy);
		offset += 4;
		intToStream(stream, offset, nSrcCx);
		offset += 4;
		intToStream(stream, offset, nSrcCy);
		offset += 4;
		// dwFlags sits at offset 20, after the five camera and rectangle ints.
		intToStream(stream, offset, dwFlags);
		offset += 4;
		intToStream(stream, offset, dwReserved1);
		offset += 4;
		intToStream(stream, offset, dwReserved2);
		offset += 4;
		intToStream(stream, offset, dwReserved3);
		
		return stream;
	}

	@Override
	protected int getCode() {
		return CODE;
	}

	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}
	
	public static int STREAM_LENGTH = 9*4;

	@Override
	public String toString() {
		return "MessageVideoSrcRect: camera=" + nCam;
	}
}
