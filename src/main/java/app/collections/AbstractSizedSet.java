package app.collections;

import java.util.AbstractSet;
import java.util.Set;

import tm.f_2;

public abstract class AbstractSizedSet<E> extends AbstractSet<E> implements Set<E>, f_2 {
    public abstract int getSize();

    /**
     * Final, so subclasses give their count only through getSize().
     */
    @Override
    public final int size() {
        return getSize();
    }
}
