/*
 * Sends one byte, bState, with code 15; a received stream leaves the fields as they are.
 */
package com.belnotro.cms3;

public class MessageArchEnable extends Message
{
	public static final int CODE = 15;
	public static final int STREAM_LENGTH = 1;
	
	public byte bState;
	

	@Override
	protected byte[] msgToStream()
	{
		byte[] stream = new byte[STREAM_LENGTH];
		// The payload is this single byte, so toStream emits 9 bytes in all.
		stream[0] = bState;
		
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
		return "MessageArchEnable: ";
	}
}
