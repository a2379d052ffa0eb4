/*
 * Hashes a float exactly as its boxed Float's hashCode does.
 */
package app.primitives;

public final class Floats {
    public static int hash(float value) {
        return Float.valueOf(value).hashCode();
    }
}
