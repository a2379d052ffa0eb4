package app.primitives;

import com.google.common.base.Preconditions;

public final class Longs {
    /**
     * Returns the greatest of the specified values.
     */

    public static long max(long... array) {
        // At least one value is required, so an empty call fails the argument check.
        Preconditions.checkArgument(array.length > 0);
        long max = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }
    public static int compare(long a, long b) {
        return a < b ? -1 : a > b ? 1 : 0;
    }

    /**
     * Returns a hash code for {@code value}; equal to the result of invoking {@code ((Long)
     * value).hashCode()}.
     *
     * @param value a primitive {@code long} value
     * @return a hash code for the value
     */
    public static int hash(long value) {
        // XOR folds the high 32 bits into the low 32. For example, 1L<<32 hashes to 1.
        return (int) (value ^ (value >>> 32));
    }

}
