package app.collections;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

/**
 * size() is final and delegates to getSize(), remove(int) to removeAt(int). Subclasses supply the
 * length, the indexed elements and the removal.
 */
public abstract class AbstractSizedList<E> extends AbstractList<E> implements List<E>, KMutableList {
    public abstract int getSize();

    public abstract E removeAt(int i);

    @Override
    public final E remove(int i) {
        return removeAt(i);
    }

    @Override
    public final int size() {
        return getSize();
    }
}
