/*
 * Gives sets built on Kotlin's AbstractCollection the value-based equality and hash code that the
 * Set contract requires. equals and hashCode both delegate to static helpers on the shared
 * Companion INSTANCE, so any set can reuse the same rules, not only subclasses.
 */
package app.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.AbstractCollection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractSetImpl<E> extends AbstractCollection<E> implements Set<E> {
    public static final Companion INSTANCE = new Companion(null);

    @Override // java.util.Set
    public boolean equals(Object obj) {
        // Comparing a set with itself returns at once and skips the containsAll scan.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Set)) {
            return false;
        }
        return INSTANCE.setEquals(this, (Set) obj);
    }

    @Override // java.util.Set
    public int hashCode() {
        return INSTANCE.setHashCode(this);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean setEquals(Set<?> set, Set<?> other) {
            Intrinsics.checkNotNullParameter(set, "c");
            Intrinsics.checkNotNullParameter(other, "other");
            // Because set elements are unique, equal sizes plus containsAll are enough for
            // equality; for example {1,2} and {2,1} pass both checks.
            if (set.size() != other.size()) {
                return false;
            }
            return set.containsAll(other);
        }

        public final int setHashCode(Collection<?> collection) {
            Intrinsics.checkNotNullParameter(collection, "c");
            int i = 0;
            Iterator<?> it = collection.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // A null element adds 0, and the sum does not depend on iteration order, so {1,2}
                // and {2,1} both hash to 3; integer overflow wraps.
                i += next != null ? next.hashCode() : 0;
            }
            return i;
        }
    }
}
