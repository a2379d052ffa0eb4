package app.collections;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

/**
 * size() is final and delegates to getSize(). Subclasses supply the length and the indexed
 * elements.
 */
public abstract class AbstractSizedList<E> extends AbstractList<E> implements List<E>, KMutableList {
    public abstract int getSize();

    public abstract E getElement(int i);

    @Override
    public final E remove(int i) {
        return getElement(i);
    }

    @Override
    public final int size() {
        return getSize();
    }
}
