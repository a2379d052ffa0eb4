/*
 * Plain holder pairing a short sample array with an int length.
 */
package app.calls;

public class AudioChunk {
	public int length;
	public short[] samples;
}
