/*
 * Builds the login message with code 3 as a 61-byte body. The login and password each fill a fixed
 * 30-byte slot padded with zero bytes, followed by one flags byte. streamToMsg reads the same
 * layout back, decoding both slots with CMS_Settings.CHARSET_NAME.
 */
package com.belnotro.cms3;

import java.io.UnsupportedEncodingException;

public class MessageLogin extends Message {

	public String		szLogin;
	public String		szPassword;
	public byte		bFlags;
	
	@Override
	protected byte[] msgToStream() {
		int offset = 0;
				
		byte[] stream = new byte[STREAM_LENGTH];

		// The login bytes must fit into 30 bytes, or System.arraycopy throws
		// IndexOutOfBoundsException; a shorter name leaves the rest of its slot zero.
		byte[] ba1 = szLogin.getBytes();
		System.arraycopy(ba1, 0, stream, 0, ba1.length);
		// Advancing by the full slot width rather than the name length keeps the password at
		// offset 30, whatever the login length.
		offset += STRING_LENGTH;

		byte[] ba2 = szPassword.getBytes();
		System.arraycopy(ba2, 0, stream, offset, ba2.length);
		offset += STRING_LENGTH;

		stream[offset] = bFlags;
		return stream;
	}

	@Override
	protected void streamToMsg(byte[] stream) {
		int offset = 0;

		try {
			szLogin = new String(stream, 0, STRING_LENGTH, CMS_Settings.CHARSET_NAME);
			offset +=STRING_LENGTH;
			szPassword = new String(stream, offset, STRING_LENGTH, CMS_Settings.CHARSET_NAME);
			offset +=STRING_LENGTH;
			bFlags = stream[offset];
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
	
	public static final int CODE = 3;

	private static final int STRING_LENGTH = 30;
	
	public static int STREAM_LENGTH = STRING_LENGTH + STRING_LENGTH + 1;  

    public static final byte SINGLE_DISPLAY = 0x01;
    public static final byte NO_FRAME_BUFFER = 0x02;
    public static final byte LOW_RESOLUTION = 0x04;
    public static final byte KEY_FRAMES = 0x08;
    public static final byte CAM32 = 0x40;
    
	@Override
	public String toString() {
		return "MessageLogin: szLogin=" + szLogin + ", szPassword=" + szPassword + ", bFlags="+ bFlags;
	}
}
