/*
 * Base for the binary messages exchanged with the server. Each subclass turns its fields into a
 * payload with msgToStream or fills them from one with streamToMsg. The helpers here read and
 * write little-endian integers at a given offset. toStream prefixes the payload with an 8-byte
 * header holding the code from getCode and the payload length.
 */
package com.belnotro.cms3;

public abstract class Message
{
	/**
	 * Subclasses declare their own static CODE and STREAM_LENGTH, which hide these; getCode and
	 * getStreamLength are the overridable way to reach a subclass's values.
	 */
	public static int CODE;
	public static int STREAM_LENGTH;
	
	protected abstract byte[] msgToStream();
	protected abstract void streamToMsg(byte[] streams);
	
	protected abstract int getCode();
	protected abstract int getStreamLength();  

	public byte[] toStream()
	{
		byte[] msg = msgToStream();
		// Example: a 2-byte payload with code 5 gives 10 bytes: 05 00 00 00 02 00 00 00 and then
		// the payload. msgToStream must return an array here.
		byte[] stream = new byte[msg.length+8];
		
		intToStream(stream, 0, getCode());
		intToStream(stream, 4, msg.length);
		
		System.arraycopy(msg, 0, stream, 8, msg.length);
		
		return stream;
	}
	
	public void loadStream(int m_size, byte[] buffer)
	{	
		// m_size is not used; the subclass parses buffer from offset 0.
		streamToMsg(buffer);
	}		
	
	
//////////STREAM
	   

	
	protected void shortToStream(byte[] stream, int offset, short data)
	{
		// Least significant byte first; the byte cast keeps only the low 8 bits, so sign bits
		// brought in by the shifts do not reach the stream.
		stream[offset+0] = (byte)(0x000000FF &  (int)data);
		stream[offset+1] = (byte)((0x0000FF00 &  (int)data)>>8);
	}
	
	protected void intToStream(byte[] stream, int offset, int data)
	{
		stream[offset+0] = (byte)(0x000000FF &  data);
		stream[offset+1] = (byte)((0x0000FF00 &  data)>>8);
		stream[offset+2] = (byte)((0x00FF0000 &  data)>>16);
		stream[offset+3] = (byte)((0xFF000000 &  data)>>24);		
	}
	
	protected void long4ToStream(byte[] stream, int offset, long data)
	{
		stream[offset+0] = (byte)(0x000000FF &  data);
		stream[offset+1] = (byte)((0x0000FF00 &  data)>>8);
		stream[offset+2] = (byte)((0x00FF0000 &  data)>>16);
		stream[offset+3] = (byte)((0xFF000000 &  data)>>24);
	}	
	
	protected void longToStream(byte[] stream, int offset, long data)
	{
		stream[offset+0] = (byte)(0x000000FF &  data);
		stream[offset+1] = (byte)((0x0000FF00 &  data)>>8);
		stream[offset+2] = (byte)((0x00FF0000 &  data)>>16);
		stream[offset+3] = (byte)((0xFF000000 &  data)>>24);
		
		stream[offset+4] = (byte)((0x000000FF00000000L &  data)>>32);
		stream[offset+5] = (byte)((0x0000FF0000000000L &  data)>>40);
		stream[offset+6] = (byte)((0x00FF000000000000L &  data)>>48);
		stream[offset+7] = (byte)((0xFF00000000000000L &  data)>>56);
	}
	
	protected void doubleToStream(byte[] stream, int offset, double data)
	{
		// The IEEE 754 bit pattern is written low byte first, so the bytes carry the exact bits of
		// the value.
		long dblData = Double.doubleToLongBits(data);
		
		stream[offset+0] = (byte)(0x000000FF &  dblData);
		stream[offset+1] = (byte)((0x0000FF00 &  dblData)>>8);
		stream[offset+2] = (byte)((0x00FF0000 &  dblData)>>16);
		stream[offset+3] = (byte)((0xFF000000 &  dblData)>>24);
		
		stream[offset+4] = (byte)((0x000000FF00000000L &  dblData)>>32);
		stream[offset+5] = (byte)((0x0000FF0000000000L &  dblData)>>40);
		stream[offset+6] = (byte)((0x00FF000000000000L &  dblData)>>48);
		stream[offset+7] = (byte)((0xFF00000000000000L &  dblData)>>56);
	}
	
	protected short streamToShort(byte[] stream, int offset)
	{
	    short data = 0;
	    
		data |= ((short)stream[offset+0]) & 0xFF;
		data |= (((short)stream[offset+1]) & 0xFF)<<8;
	    
	    return data;
	}
	
	protected int streamToInt(byte[] stream, int offset)
	{
	    int data = 0;
	    
		// Masking with 0xFF drops the sign extension of each byte, so 0xFF reads as 255 rather
		// than -1 before it is shifted into place.
		data |= stream[offset+0] & 0xFF;
		data |= (stream[offset+1] & 0xFF) << 8;
		data |=	(stream[offset+2] & 0xFF) << 16;
		data |= (stream[offset+3] & 0xFF) << 24;
	    
	    return data;
	}
	
	protected long streamToLong4(byte[] stream, int offset)
	{
	    long data = 0;
	    
		// Reads an unsigned 32-bit value: bytes FF FF FF FF give 4294967295, where streamToInt
		// would give -1.
		data |= (long)stream[offset+0] & 0xFF;
		data |= ((long)stream[offset+1] & 0xFF) << 8;
		data |=	((long)stream[offset+2] & 0xFF) << 16;
		data |= ((long)stream[offset+3] & 0xFF) << 24;
	    
	    return data;
	}
	
	protected long streamToLong(byte[] stream, int offset)
	{
	    long data = 0;
	    
		data |= (long)stream[offset+0] & 0xFF;
		data |= ((long)stream[offset+1] & 0xFF) << 8;
		data |=	((long)stream[offset+2] & 0xFF) << 16;
		
		data |= ((long)stream[offset+3] & 0xFF) << 24;
		data |= ((long)stream[offset+4] & 0xFF) << 32;
		data |=	((long)stream[offset+5] & 0xFF) << 40;
		data |=	((long)stream[offset+6] & 0xFF) << 48;
		data |= ((long)stream[offset+7] & 0xFF) << 56;
	    
	    return data;
	}
	
}
