package app.primitives;

import com.google.common.base.Preconditions;

public final class Chars {
    /**
     * Combines two bytes into a {@code char}, with {@code b1} as the high byte and {@code b2} as
     * the low byte.
     */
    public static char fromBytes(byte b1, byte b2) {
        // b1 is sign-extended before the shift, but the char cast drops those upper bits. b2 is
        // masked so its sign bits cannot overwrite the high byte. Example: 0x12 and (byte) 0xAB
        // give 0x12AB.
        return (char) ((b1<<8) | (b2&0xFF));
    }
    /**
     * The cast followed by a comparison catches any value outside 0..65535. For example, 65536
     * casts to 0 and fails the check.
     */
    public static char toCharChecked(long value) {
        char result = (char) value;
        Preconditions.checkArgument(result == value, "Out of range: %s", value);
        return result;
    }

    /**
     * Returns {@code true} if {@code target} is present as an element anywhere in {@code array}.
     *
     * @param array an array of {@code char} values, possibly empty
     * @param target a primitive {@code char} value
     * @return {@code true} if {@code array[i] == target} for some value of {@code i}
     */
    public static boolean contains(char[] array, char target) {
        for (char value : array) {
            if (value == target) {
                return true;
            }
        }
        return false;
    }
}
