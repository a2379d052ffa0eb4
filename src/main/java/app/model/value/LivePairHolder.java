/*
 * Value holder carrying a float range and an integer range as Kotlin Pairs; either field is null
 * until assigned and is exposed through public fields and getters.
 */
package app.model.value;

import kotlin.Pair;

public final class LivePairHolder extends BaseValue {
    public Pair<Float, Float> floatRange;
    public Pair<Integer, Integer> intRange;

    public final Pair<Float, Float> getFloatRange() {
        return floatRange;
    }

    public final Pair<Integer, Integer> getIntRange() {
        return intRange;
    }
}
