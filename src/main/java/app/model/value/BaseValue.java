/*
 * Abstract, stateless root of the value holders; the marker constructor ignores its argument and
 * delegates.
 */
package app.model.value;

import kotlin.jvm.internal.DefaultConstructorMarker;

abstract public class BaseValue {
    public BaseValue() {
    }

    public BaseValue(DefaultConstructorMarker source) {
        this();
    }

}
