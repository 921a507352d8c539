/*
 * Parses a 31-byte input description with code 8: the input number in byte 0 and a name in bytes
 * 1-30, cut at the first zero byte.
 */
package com.belnotro.cms3;

import java.io.UnsupportedEncodingException;

public class MessageConfigInput extends Message
{
	public static final int CODE = 8;
	public static final int STREAM_LENGTH = 31;
	private static final int STRING_LENGTH = 30;
	
	public byte bInput;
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
		bInput = stream[0]; 	offset ++;
		
		try
		{
        	int stringLength = STRING_LENGTH;
		// name is zero-terminated inside a fixed-size field
		for (int i=0;i<STRING_LENGTH;i++)
		{
			// The scan starts at byte 1 to match offset. Example: bytes 1-3 'A','B',0 give a
			// 2-character name, and with no zero byte the full 30 bytes are used.
			if (stream[i+1]==0)
			{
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
		return "MessageConfigInput: ";
	}
}
