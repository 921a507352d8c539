/*
 * Parses a 20-byte reply with code 27 into a camera mask and two times; msgToStream builds no
 * payload.
 */
package com.belnotro.cms3;

public class MessageArchStateReplay extends Message
{
	public static final int CODE = 27;
	public static final int STREAM_LENGTH = 20;
	
	public int dwCamMask;
	public long llTimeStart;
	public long llTimeEnd;
	

	@Override
	protected byte[] msgToStream()
	{
		return null;
	}

	@Override
	protected void streamToMsg(byte[] streams)
	{
		
		// Layout: dwCamMask at bytes 0-3, llTimeStart at 4-11 and llTimeEnd at 12-19, all
		// little-endian.
		int offset = 0;
		
		dwCamMask = streamToInt(streams, offset);
		offset += 4;
		llTimeStart = streamToLong(streams, offset);
		offset += 8;
		llTimeEnd = streamToLong(streams, offset);
		
		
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
		return "MessageArchStateReplay: ";
	}
}
