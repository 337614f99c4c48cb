/*
 * Growable byte buffer that collects single bytes and hands back a copy trimmed to the bytes
 * written.
 */
package com.galsavan;

public class MMG_ByteArray {
	byte[] buffer;

	int capacity = 30000;
	int growthStep = 5000;

	int size;

	public MMG_ByteArray() {
		buffer = new byte[capacity];
		size = 0;
	}

	public final void write(byte data) {
		// Grows by 5000 bytes when full: the 30001st write makes a 35000-byte buffer.
		if (size >= capacity) {
			capacity += growthStep;
			byte[] newbuffer = new byte[capacity];

			for (int i = 0; i < buffer.length; i++) {
				newbuffer[i] = buffer[i];
			}
			buffer = newbuffer;
		}

		buffer[size++] = data;
	}

	public final byte[] toByteArray() {
		byte[] newbuf = new byte[size];
		for (int i = 0; i < newbuf.length; i++) {
			newbuf[i] = buffer[i];

		}
		return newbuf;
	}
}
