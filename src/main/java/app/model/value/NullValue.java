/*
 * Stateless value holder; EMPTY is a shared instance that can be reused.
 */
package app.model.value;

public final class NullValue extends BaseValue {
    public static final NullValue EMPTY = new NullValue();

    public NullValue() {
        super(null);
    }
}
