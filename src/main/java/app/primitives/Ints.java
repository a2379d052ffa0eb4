/*
 * Helpers for int arrays and conversions, centred on IntArrayList. IntArrayList is a List<Integer>
 * view over the range [start, end) of an int array. The view reads and writes the array directly,
 * so changes show in both. Its searches run through the range scans and convert array positions to
 * list positions. toArray copies back out, using a plain range copy when given such a view.
 */
package app.primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

import com.google.common.base.Preconditions;

    public final class Ints {
        /**
         * indexOf2 and lastIndexOf2 only forward to the range scans; IntArrayList calls them with
         * its own bounds.
         */
        public static int indexOf2(int[] array, int target, int start, int end) {
            return indexOfInRange(array, target, start, end);
        }

        public static int lastIndexOf2(int[] array, int target, int start, int end) {
            return lastIndexOfInRange(array, target, start, end);
        }

        /**
         * Wraps the caller's array without copying it, so set on the list writes into that array.
         * An empty argument gets the shared immutable empty list instead of a view.
         */
        public static List<Integer> asList(int... backingArray) {
            if (backingArray.length == 0) {
                return Collections.emptyList();
            }
            return new IntArrayList(backingArray);
        }


        /**
         * Returns exactly -1, 0 or 1 by comparison rather than subtraction, so extreme values such
         * as MIN_VALUE and 1 cannot overflow.
         */
        public static int compare(int a, int b) {
            return a < b ? -1 : a > b ? 1 : 0;
        }

        public static int hash(int value) {
            return value;
        }

        /**
         * add and remove are inherited from AbstractList and throw, so the list has a fixed size;
         * set is supported.
         */
        public static class IntArrayList extends AbstractList<Integer>
                implements RandomAccess, Serializable {

            public final int[] array;
            public final int start;
            /**
             * The end is exclusive: the elements run from array[start] to array[end - 1].
             */
            public final int end;

            public IntArrayList(int[] array) {
                this(array, 0, array.length);
            }

            public IntArrayList(int[] array, int start, int end) {
                this.array = array;
                this.start = start;
                this.end = end;
            }

            @Override
            public int size() {
                return end - start;
            }

            @Override
            public boolean isEmpty() {
                return start == end;
            }

            @Override
            public Integer get(int index) {
                // The index is relative to the list and checked against size before start is
                // added; for example, with start 2, index 1 reads array[3].
                Preconditions.checkElementIndex(index, size());
                return array[start + index];
            }

            @Override
            public boolean contains(@CheckForNull Object target) {
                return (target instanceof Integer) && indexOf2(array, (Integer) target, start, end) != -1;
            }

            @Override
            public int indexOf(@CheckForNull Object target) {
                if (target instanceof Integer) {
                    int i = indexOf2(array, (Integer) target, start, end);
                    if (i >= 0) {
                        // Subtracting start turns the array position into a list index; with start
                        // 2, a match at array[5] gives 3.
                        return i - start;
                    }
                }
                return -1;
            }

            @Override
            public int lastIndexOf(@CheckForNull Object target) {
                if (target instanceof Integer) {
                    int i = lastIndexOf2(array, (Integer) target, start, end);
                    if (i >= 0) {
                        return i - start;
                    }
                }
                return -1;
            }

            @Override
            public Integer set(int index, Integer element) {
                Preconditions.checkElementIndex(index, size());
                int oldValue = array[start + index];
                // checkNotNull rejects null before unboxing, so a null element throws and the
                // array is left unchanged.
                array[start + index] = Preconditions.checkNotNull(element);
                return oldValue;
            }

            @Override
            public List<Integer> subList(int fromIndex, int toIndex) {
                int size = size();
                // Bounds must satisfy 0 <= from <= to <= size. An empty range returns the
                // immutable empty list; any other range shares the same array, shifted by start.
                Preconditions.checkPositionIndexes(fromIndex, toIndex, size);
                if (fromIndex == toIndex) {
                    return Collections.emptyList();
                }
                return new IntArrayList(array, start + fromIndex, start + toIndex);
            }

            @Override
            public boolean equals(@CheckForNull Object object) {
                if (object == this) {
                    return true;
                }
                // Two views are compared element by element without boxing; other lists fall back
                // to AbstractList's element-wise equality.
                if (object instanceof IntArrayList) {
                    IntArrayList that = (IntArrayList) object;
                    int size = size();
                    if (that.size() != size) {
                        return false;
                    }
                    for (int i = 0; i < size; i++) {
                        if (array[start + i] != that.array[that.start + i]) {
                            return false;
                        }
                    }
                    return true;
                }
                return super.equals(object);
            }

            @Override
            public int hashCode() {
                // Uses the List.hashCode formula, so the result matches an equal list of another
                // kind. For example, [1, 2] gives 31*1+1 = 32, then 31*32+2 = 994.
                int result = 1;
                for (int i = start; i < end; i++) {
                    result = 31 * result + Ints.hash(array[i]);
                }
                return result;
            }

            @Override
            public String toString() {
                if (isEmpty()) {
                    return "[]";
                }
                StringBuilder builder = new StringBuilder(size() * 5);
                builder.append('[').append(array[start]);
                for (int i = start + 1; i < end; i++) {
                    builder.append(", ").append(array[i]);
                }
                return builder.append(']').toString();
            }

            public int[] toIntArray() {
                // Returns a copy, so changes to the result do not reach the backing array.
                return Arrays.copyOfRange(array, start, end);
            }
        }

        /**
         * Clamps to the int range instead of wrapping, so 3000000000 becomes 2147483647.
         */
        public static int saturatedCast(long value) {
            if (value > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            if (value < Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            return (int) value;
        }

        public static int indexOfInRange(int[] array, int target, int start, int end) {
            for (int i = start; i < end; i++) {
                if (array[i] == target) {
                    return i;
                }
            }
            return -1;
        }

        public static int lastIndexOfInRange(int[] array, int target, int start, int end) {
            // Scans from end - 1 down to start so that the last match is found first; an empty
            // range returns -1.
            for (int i = end - 1; i >= start; i--) {
                if (array[i] == target) {
                    return i;
                }
            }
            return -1;
        }

        public static int toIntChecked(long value) {
            // The cast drops the high bits, and comparing back with the long detects any loss; for
            // example, 4294967296L casts to 0 and fails the check.
            int result = (int) value;
            Preconditions.checkArgument(result == value, "Out of range: %s", value);
            return result;
        }

        public static int[] toArray(Collection<? extends Number> collection) {
            // A view is copied directly by its range. Any other collection is read through
            // toArray, and each element must be non-null and is narrowed with intValue, so 2.9
            // becomes 2.
            if (collection instanceof IntArrayList) {
                return ((IntArrayList) collection).toIntArray();
            }

            Object[] boxedArray = collection.toArray();
            int len = boxedArray.length;
            int[] array = new int[len];
            for (int i = 0; i < len; i++) {
                array[i] = ((Number) Preconditions.checkNotNull(boxedArray[i])).intValue();
            }
            return array;
        }
    }
