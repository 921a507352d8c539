/*
 * Requests configuration with code 5 as a 2-byte payload: bType, one of the CONFIG_ constants,
 * then bItem. Replies are not parsed here.
 */
package com.belnotro.cms3;

public class MessageConfigGet extends Message
{
	public static final int CODE = 5;
	public static final int STREAM_LENGTH = 2;

	public static final byte CONFIG_CAM = 1; 
	public static final byte CONFIG_INPUT = 2; 
	public static final byte CONFIG_OUTPUT = 3; 
	public static final byte CONFIG_IO = 4;
	
	public byte bType;
	public byte bItem;

	@Override
	protected byte[] msgToStream()
	{
		byte[] stream = new byte[STREAM_LENGTH];
		
		stream[0] = bType;
		// Example: bType CONFIG_INPUT and bItem 0 give the payload 02 00, and toStream sends 05 00
		// 00 00 02 00 00 00 02 00.
		stream[1] = bItem;
		
		return stream;
	}

	@Override
	protected void streamToMsg(byte[] streams)
	{
	}

	@Override
	protected int getCode()
	{
		return CODE;
	}

	@Override
	protected int getStreamLength()
	{
		return STREAM_LENGTH;
	}
	
	@Override
	public String toString() 
	{
		return "MessageConfigGet: bType=" + bType + ", bItem=" + bItem;
	}
}
