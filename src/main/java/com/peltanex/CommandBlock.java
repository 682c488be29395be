/*
 * Serializes a CCID-style command into a 512-byte array: a 10-byte header of type, little-endian
 * length, slot, sequence and three parameters, followed by dataLength bytes of data.
 */
package com.peltanex;

class CommandBlock {
	public byte messageType;
	public byte slot;
	public byte sequence;
	public byte param1;
	public byte param2;
	public byte param3;
	public int dataLength;
	public byte[] data;
	public int position;
	final UsbCcidReader reader;
	
	CommandBlock(UsbCcidReader reader) {
		this.reader = reader;
		data = new byte[512];
	}

	/**
	 * Leaves position at 10 + dataLength, the count of bytes to send; e.g. dataLength 5 writes 05
	 * 00 00 00 at offsets 1 to 4 and ends with position 15. A dataLength above 502 does not fit
	 * the array and arraycopy throws.
	 */
	public byte[] build() {
		byte[] writeData = new byte[512];
		
		position = 0;
		
		writeData[position++] = messageType;
		writeData[position++] = (byte)(dataLength&0xff);
		writeData[position++] = (byte)((dataLength>>8)&0xff);
		writeData[position++] = (byte)((dataLength>>16)&0xff);
		writeData[position++] = (byte)((dataLength>>24)&0xff);
		
		writeData[position++] = slot;
		
		writeData[position++] = sequence;
			writeData[position++] = param1;
			writeData[position++] = param2;
			writeData[position++] = param3;
		System.arraycopy(data, 0, writeData, position, dataLength);
		position += dataLength;
		return writeData;
	}
}
