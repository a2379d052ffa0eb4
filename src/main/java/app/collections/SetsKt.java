/*
 * Wraps one element in the immutable one-element set from Collections.singleton; a null element is
 * accepted and stored.
 */
package app.collections;

import java.util.Collections;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public class SetsKt {
    public static final <T> Set<T> singletonSet(T t) {
        Set<T> singleton = Collections.singleton(t);
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(element)");
        return singleton;
    }

}
