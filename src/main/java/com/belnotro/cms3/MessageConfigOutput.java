package com.belnotro.cms3;

import java.io.UnsupportedEncodingException;

public class MessageConfigOutput extends Message
{
	public static final int CODE = 9;
	public static final int STREAM_LENGTH = 31;
	private static final int STRING_LENGTH = 30;
	
	public byte bOutput;
	public String szName;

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
	
	/**
	 * Byte 0 is the output number and bytes 1-30 the name, cut at the first zero byte or kept at
	 * 30 if there is none. On an encoding error szName stays unchanged.
	 */
	@Override
	protected void streamToMsg(byte[] stream)
	{
		int offset = 0;
		bOutput = stream[0];
		
		try
		{
			offset ++;
        	int stringLength = STRING_LENGTH;
		// name is zero-terminated inside a fixed-size field
		for (int i=0;i<STRING_LENGTH;i++)
		{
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
	protected int getStreamLength()
	{
		return STREAM_LENGTH;
	}


	@Override
	public String toString() 
	{
		return "MessageConfigOutput: bOutput=" + bOutput + ", szName=" + szName;
	}
}
