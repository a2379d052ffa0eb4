/*
 * Widens a byte to 0 to 255 by masking; for example, -1 becomes 255.
 */
package app.primitives;

public final class Bytes {

    public static int toUnsignedInt(byte value) {
        return value & 0xFF;
    }
}
