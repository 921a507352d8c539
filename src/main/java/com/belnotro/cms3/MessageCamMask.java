/*
 * Carries a 32-bit camera mask with code 13 in both directions, held in a long so bits 0-31 stay
 * unsigned.
 */
package com.belnotro.cms3;

public class MessageCamMask extends Message
{
	public static final int CODE = 13;
	public static int STREAM_LENGTH = 4;

	public long dwCamMask;

	@Override
	protected byte[] msgToStream()
	{
		byte[] stream = new byte[STREAM_LENGTH];
		
		// Only the low 4 bytes of dwCamMask are written.
		long4ToStream(stream, 0, dwCamMask);
		
		return stream;
	}

	@Override
	protected void streamToMsg(byte[] streams)
	{
		dwCamMask = streamToLong4(streams,0);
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
		return "MessageCamMask: dwCamMask=" + dwCamMask;
	}
}
