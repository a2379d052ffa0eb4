/*
 * Makes size() final and routes it to the abstract getSize(), so subclasses give the element count
 * through that single method.
 */
package app.collections;

import java.util.AbstractCollection;
import java.util.Collection;

import kotlin.jvm.internal.markers.KMutableCollection;

public abstract class AbstractSizedCollection<E> extends AbstractCollection<E> implements Collection<E>, KMutableCollection {

    public abstract int getSize();

    @Override
    public final int size() {
        return this.getSize();
    }
}
