/*
 * Keep-alive message with code 10 and a single reserved byte, written and read at offset 0 of a
 * 1-byte body in both directions.
 */
package com.belnotro.cms3;

public class MessageKeepAlive extends Message {
	public byte bReserved;
	
	public MessageKeepAlive() {
	}
	
	protected byte[] msgToStream() {
		byte[] stream = new byte[STREAM_LENGTH];
		stream[0] = bReserved;
		return stream;
	}

	protected void streamToMsg(byte[] stream) {
		bReserved = stream[0];

	}
	
	protected int getCode() {
		return CODE;
	}
	
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}
	
	public static final int	 CODE = 10;
	public static int STREAM_LENGTH = 1;
	@Override
	public String toString() {
		return "MessageKeepAlive: bReserved=" + bReserved;
	}
}
