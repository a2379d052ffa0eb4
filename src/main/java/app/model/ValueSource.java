/*
 * Contract for objects that expose a value and can serialize themselves to bytes.
 */
package app.model;

public interface ValueSource {
    Object getValue();

    byte[] serialize();
}
