/*
 * Decodes the server's 66-byte reply with code 4: nine 4-byte little-endian fields at bytes 0-35,
 * then a 30-byte server name at 36-65.
 */
package com.belnotro.cms3;

import java.io.UnsupportedEncodingException;

public class MessageAuth extends Message
{
	public static final int CODE = 4;
	public static int STREAM_LENGTH = 66;

	public static final byte CURR_PROTOCOL_VERSION = 5;
	public static final byte CURR_SUB_PROTOCOL_VERSION = 1;
	
	private static final int STRING_LENGTH = 30;
		
	public int		dwArchSoundAccess;
	public int		dwProtocol;
	public long	dwCamAccess;
	public int	dwArchCamAccess;
	public int		dwInputAccess;
	public int		dwOutputAccess;
	public int		dwSubProtocol;
	public int		dwStatus;
	public int		dwLiveSound;
	public String 	szServerName;
	
	/**
	 * Tests bit camIndex of the camera mask; for camIndex 3 it tests 0x08. The mask is held
	 * unsigned in a long, so bit 31 also reads as true.
	 */
	public boolean getCamAccess(int camIndex)
	{
		return ((dwCamAccess & (0x01<<camIndex))>0);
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
		
		dwArchSoundAccess = streamToInt(stream, offset);
		offset += 4;
		dwProtocol = streamToInt(stream, offset);offset += 4;
		// Read unsigned, so a mask with bit 31 set stays positive for getCamAccess.
		dwCamAccess = streamToLong4(stream, offset);offset += 4;
		dwArchCamAccess = streamToInt(stream, offset);offset += 4;
		dwInputAccess = streamToInt(stream, offset);offset += 4;
		dwOutputAccess = streamToInt(stream, offset);offset += 4;
		dwSubProtocol = streamToInt(stream, offset);offset += 4;
		dwStatus = streamToInt(stream, offset);offset += 4;
		dwLiveSound = streamToInt(stream, offset);offset += 4;
		
		try
		{
			// All 30 bytes are decoded, so zero padding stays in the name. If the charset is
			// rejected, szName keeps its earlier value.
			szServerName = new String(stream, offset, STRING_LENGTH, CMS_Settings.CHARSET_NAME);
		} 
		catch (UnsupportedEncodingException e){}
		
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
		return "MessageAuth: ";
	}
}
