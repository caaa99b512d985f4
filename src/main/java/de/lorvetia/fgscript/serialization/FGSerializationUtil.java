/*
 * Stores values big-endian at the given offset: four bytes for an int or a float, two for a short.
 * The buffer needs that room past offset.
 */
package de.lorvetia.fgscript.serialization;

/**
 * Writes numbers into a byte buffer, most significant byte first.
 */
public class FGSerializationUtil {

	public static void writeBytes(byte[] buffer, int offset, int value) {

		buffer[offset] = (byte)(value >>> 24);
		buffer[offset + 1] = (byte)(value >>> 16);
		buffer[offset + 2] = (byte)(value >>> 8);
		buffer[offset + 3] = (byte)value;
	}

	public static void writeBytes(byte[] buffer, int offset, float value) {

		// 1.0f is written as its IEEE bits 3F 80 00 00.
		writeBytes(buffer, offset, Float.floatToIntBits(value));
	}

	public static void writeBytes(byte[] buffer, int offset, short value) {

		buffer[offset] = (byte)(value >>> 8);
		buffer[offset + 1] = (byte)value;
	}
}
