/*
 * Parses an 8-byte reply with code 7: dwInputState from bytes 0-3 and dwOutputState from bytes
 * 4-7, both little-endian. msgToStream builds no payload.
 */
package com.belnotro.cms3;

public class MessageConfigIO extends Message
{
	public static final int CODE = 7;
	public static final int STREAM_LENGTH = 8;
	
	public int dwInputState;
	public int dwOutputState;

	@Override
	protected int getCode()
	{
		return CODE;
	}

	@Override
	protected byte[] msgToStream()
	{
		return null;
	}
	
	@Override
	protected void streamToMsg(byte[] stream)
	{
		int offset = 0;
		// A stream shorter than 8 bytes throws ArrayIndexOutOfBoundsException in streamToInt.
		dwInputState = streamToInt(stream, offset);
		offset += 4;
		dwOutputState = streamToInt(stream, offset);
	}
	
	@Override
	protected int getStreamLength()
	{
		return STREAM_LENGTH;
	}


	@Override
	public String toString() 
	{
		return "MessageConfigIO: dwInputState=" + dwInputState + ", dwOutputState=" + dwOutputState;
	}
}
