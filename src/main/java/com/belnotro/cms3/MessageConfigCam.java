/*
 * Parses a 35-byte camera description with code 6: the camera number at byte 0, a 4-byte int at
 * 1-4 whose bit 0 sets bDome, and a name in bytes 5-34.
 */
package com.belnotro.cms3;

import java.io.UnsupportedEncodingException;

public class MessageConfigCam extends Message
{
	public static final int CODE = 6;
	/**
	 * STRING_LENGTH is a constant, so its value 30 is available here even though it is declared
	 * below, giving 35.
	 */
	public static int STREAM_LENGTH = 1 + 4 + MessageConfigCam.STRING_LENGTH;

	private static final int STRING_LENGTH = 30;
		
	public byte bCam;
	public boolean bDome;
	public String szName;

	@Override
	protected byte[] msgToStream()
	{
		return null;
	}

	@Override
	protected void streamToMsg(byte[] stream)
	{
		int offset = 0;
		bCam = stream[0];
		offset++;
		int dom=streamToInt(stream, offset);
		
		bDome = ((dom&1)!=0);
		
		try
		{
		offset+=4;
        	int stringLength = STRING_LENGTH;
		// name is zero-terminated inside a fixed-size field
		for (int i=0;i<STRING_LENGTH;i++)
		{
			if (stream[i+5]==0)
			{
				// Example: name bytes 'D','o','r',0 give a length of 3; with no zero byte all 30
				// bytes are kept.
				stringLength = i;
				break;
			}
		}
		
			szName = new String(stream, offset, stringLength, CMS_Settings.CHARSET_NAME);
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
		return "MessageConfigCam: bCam=" + bCam + ", bDome=" + bDome + ", szName=" + szName;
	}
}
