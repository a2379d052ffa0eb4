package app.collections;

import java.util.Collections;
import java.util.Set;

import sm.m_2;

public class SetsKt {
    /**
     * Returns an immutable one-element set, and t may be null.
     */
    public static final <T> Set<T> singletonSet(T t) {
        Set<T> singleton = Collections.singleton(t);
        m_2.f(singleton, "singleton(element)");
        return singleton;
    }

}
