/*
 * Builds a 21-byte request with code 18: bType at byte 0, dwCmd at 1-4, dwMask at 5-8, iParam at
 * 9-12 and llTime at 13-20, all little-endian. Nothing is read back from a stream.
 */
package com.belnotro.cms3;

public class MessageArchFrameQuery extends Message
{
	public static final int CODE = 18;
	public static final int STREAM_LENGTH = 21;
	
	/**
	 * Named request kinds valued 1 to 6; note that GETPREV is 2 and GETNEXT is 3.
	 */
	public static final int GETSEEK  = 1;
	public static final int GETNEXT  = 3;
	public static final int GETPREV  = 2;
	public static final int GETNEXTBOOKMARK  = 4;
	public static final int GETPREVBOOKMARK  = 5;
	public static final int CANCELREQUEST  = 6;		
	
	public byte bType;
	public int dwCmd;
	public int dwMask;
	public int iParam;
	public long llTime;
	

	@Override
	protected byte[] msgToStream()
	{
		byte[] stream = new byte[STREAM_LENGTH];
		
		stream[0] = bType;
		
		intToStream(stream, 1, dwCmd);
		intToStream(stream, 5, dwMask);
		intToStream(stream, 9, iParam);
		longToStream(stream, 13, llTime);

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
		return "MessageArchFrameQuery: ";
	}
}
