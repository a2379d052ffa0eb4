/*
 * Shrinks a read-only set by size: no elements give Kotlin's shared empty set, one element gives a
 * singleton copy, and larger sets come back as the same instance.
 */
package app.collections;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public class SetsOptimizationKt extends SetsKt {
    public static final <T> Set<T> emptySet() {
        return kotlin.collections.SetsKt.emptySet();
    }

    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> set) {
        Set<T> set2;
        Intrinsics.checkNotNullParameter(set, "<this>");
        int size = set.size();
        if (size != 0) {
            // For example, {7} becomes singleton(7), while {1,2} is returned as given.
            set2 = size != 1 ? (Set<T>) set : SetsKt.singletonSet(set.iterator().next());
        } else {
            set2 = SetsOptimizationKt.emptySet();
        }
        return set2;
    }
    /* Returns an optimized read-only set of given set depending on its size. */
}
