/*
 * Decodes an incoming video frame message. streamToMsg reads a fixed 21-byte header in order:
 * time, frame number, command, camera, type and size. It then copies every remaining byte into
 * img. loadStream passes the whole received array to streamToMsg, and msgToStream returns null, so
 * the class is only used for receiving.
 */
package com.belnotro.cms3;

public class MessageFrame extends Message {
	public static final int CODE = 0x0E;

	/**
	 * Each frame type is a distinct single bit, so several can be combined and tested with a mask
	 * on bType.
	 */
	public static final short DELTA_FRAME	= 0x0002;
	public static final short KEY_FRAME	= 0x0001;
	public static final short FAULT_FRAME	= 0x0004;
	public static final short BUFF_FRAME	= 0x0008;
	public static final short VIDEO_FRAME	= 0x0010;
	public static final short ARCH_FRAME	= 0x0020;
	public static final short REC_FRAME	= 0x0040;
	public static final short LAST_FRAME	= 0x0080;
	
	public long		llTime;	//	time of image grabbing
	public short	iNum;	//	Number of grabbed frame in current second
	public int		dwCmd;	//	Command code
	public byte		bCam;	//	Camera number
	public short	bType;	//	Frame type
	public int		iSize;	//	Frame size
	public byte[]	img;

	@Override
	protected byte[] msgToStream() {
		return null;
	}

	@Override
	protected void streamToMsg(byte[] stream) {
		int offset = 0;
		llTime = streamToLong(stream, offset); offset += 8;
		iNum = streamToShort(stream, offset); offset += 2;
		dwCmd = streamToInt(stream, offset); offset += 4;
		bCam = stream[offset]; offset += 1;
		bType = streamToShort(stream, offset); offset += 2;
		iSize = streamToInt(stream, offset); offset += 4;
		// The image size is taken from the stream length, not from the header field
		iSize = stream.length - STREAM_LENGTH;
		// Example: a 1021-byte stream gives iSize 1021 - 21 = 1000, copied from offset 21, where
		// the header ends.
		img = new byte[iSize];
		System.arraycopy(stream, offset, img, 0, iSize);
	}

	@Override
	public void loadStream(int length, byte[] stream) {
		streamToMsg(stream);
	}

	@Override
	protected int getCode() {
		return CODE;
	}

	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}
	
	/**
	 * 21 bytes, the sum of the header field widths read in streamToMsg; the field is not final.
	 */
	public static int	STREAM_LENGTH = 8 + 2 + 4 + 1 + 2 + 4;

	@Override
	public String toString() {
		return "MessageFrame: " + "llTime=" + llTime + ", iNum=" + iNum + ", dwCmd=" + dwCmd + ", bCam=" + bCam + ", bType=" + bType + ", iSize=" + iSize + ", img.length=" + img.length;
	}
}
