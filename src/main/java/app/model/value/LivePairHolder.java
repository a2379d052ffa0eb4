package app.model.value;

import fm.l_2;

/**
 * Both ranges start null until assigned; the getters return the fields as they are.
 */
public final class LivePairHolder extends BaseValue {
    public l_2<Float, Float> floatRange;
    public l_2<Integer, Integer> intRange;

    public final l_2<Float, Float> getFloatRange() {
        return floatRange;
    }

    public final l_2<Integer, Integer> getIntRange() {
        return intRange;
    }
}
