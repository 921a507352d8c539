/*
 * Sends an on/off flag with code 11 as a 4-byte little-endian int, 1 for true and 0 for false;
 * incoming streams are ignored.
 */
package com.belnotro.cms3;

public class MessageCapture extends Message
{
	public static final int CODE = 11;
	public static int STREAM_LENGTH = 4;

	public boolean bEnable;
	
	@Override
	protected byte[] msgToStream()
	{
		byte[] stream = new byte[STREAM_LENGTH];
		
		// Example: bEnable true gives the payload 01 00 00 00.
		if (bEnable==true) intToStream(stream, 0, 1);
		else intToStream(stream, 0, 0);
		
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
		return "MessageCapture: bEnable=" + bEnable;
	}
}
