/*
 * Value holder carrying one nullable Float and one nullable Integer, exposed as public fields and
 * getters.
 */
package app.model.value;

public final class FloatIntHolder extends BaseValue {
    public Float floatValue;
    public Integer intValue;

    public final Float getFloatValue() {
        return floatValue;
    }

    public final Integer getIntValue() {
        return intValue;
    }
}
