/*
 * Encodes the control login with code 0x14 as two fixed 30-byte slots: login at offset 0 and
 * password at offset 30. Unused bytes stay zero and there is no flags byte. streamToMsg decodes
 * both slots with CMS_Settings.CHARSET_NAME.
 */
package com.belnotro.cms3;

import java.io.UnsupportedEncodingException;

public class MessageLoginControl  extends Message{

	public static final int CODE = 0x14;

	public String		szLogin;
	public String		szPassword;

	@Override
	protected byte[] msgToStream() {
		int offset = 0;
				
		byte[] stream = new byte[STREAM_LENGTH];

		// Each string must encode to at most 30 bytes, or System.arraycopy throws
		// IndexOutOfBoundsException.
		byte[] ba1 = szLogin.getBytes();
		System.arraycopy(ba1, 0, stream, offset, ba1.length);
		offset += STRING_LENGTH;
		byte[] ba2 = szPassword.getBytes();
		System.arraycopy(ba2, 0, stream, offset, ba2.length);
		return stream;
	}

	@Override
	protected void streamToMsg(byte[] stream) {
		int offset = 0;

		try {
			szLogin = new String(stream, 0, STRING_LENGTH, CMS_Settings.CHARSET_NAME);
			offset +=STRING_LENGTH;
			szPassword = new String(stream, offset, STRING_LENGTH, CMS_Settings.CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	protected int getCode() {
		return CODE;
	}

	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

	private static final int STRING_LENGTH = 30;
	
	public static int STREAM_LENGTH = STRING_LENGTH + STRING_LENGTH;  

	@Override
	public String toString() {
		return "MessageLoginControl: szLogin=" + szLogin + ", szPassword=" + szPassword;
	}

}
