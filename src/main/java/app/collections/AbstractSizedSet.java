/*
 * A set whose final size() returns the abstract getSize(), leaving iteration and membership to
 * AbstractSet and its subclasses.
 */
package app.collections;

import java.util.AbstractSet;
import java.util.Set;

import kotlin.jvm.internal.markers.KMutableSet;

public abstract class AbstractSizedSet<E> extends AbstractSet<E> implements Set<E>, KMutableSet {
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
