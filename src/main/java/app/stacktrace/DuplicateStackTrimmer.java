package app.stacktrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DuplicateStackTrimmer implements StackTrimmer {

    public final int limit;

    public DuplicateStackTrimmer(int limit) {
        this.limit = limit;
    }

    /**
     * Check whether two parts of the list are repeated.
     *
     * @param list Original list
     * @param index0 Index of first part start
     * @param index1 Index of second part start
     * @return true if repeated
     */
    public static boolean isRepeated(StackTraceElement[] list, int index0, int index1) {
        // length is the gap between the two starts, and both blocks are that long. index0 is
        // expected to be below index1.
        int length = index1 - index0;
        if ((index1 + length) > list.length) {
            // Second part exceeds array
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!list[index0 + i].equals(list[index1 + i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remove repeated sections beyond the accepted number of repeats.
     *
     * @param list Original list
     * @param limit Number of acceptable repeats
     * @return A copy of array after removing repeats
     */
    public static StackTraceElement[] removeRepeats(StackTraceElement[] list, int limit) {
        // Data structure to remember element previously seen
        Map<StackTraceElement, Integer> seen = new HashMap<>();

        // The output never holds more elements than the input, so this buffer can't overflow.
        StackTraceElement[] filtered = new StackTraceElement[list.length];
        int idx = 0;
        // count is the number of copies of the current repeating section kept so far, the first
        // one included.
        int count = 1;
        for (int i = 0; i < list.length; i++) {
            StackTraceElement item = list[i];
            Integer seenIndex = seen.get(item);
            int next;
            // With limit 2, A B A B A B keeps A B A B. The third copy is still recognized, but it
            // is skipped.
            if (seenIndex != null && isRepeated(list, seenIndex, i)) {
                // This element is repeated
                int repeatLength = (i - seenIndex);
                if (count < limit) {
                    System.arraycopy(list, i, filtered, idx, repeatLength);
                    idx += repeatLength;
                    count++;
                }
                // This moves i to the section's last element, so the loop's i++ lands just after
                // it whether or not the copy was kept.
                next = i + repeatLength - 1;
            } else {
                // This element doesn't seem to form a repeating section
                filtered[idx] = list[i];
                idx++;
                count = 1;
                next = i;
            }
            // Remember where this element started, then skip the repeated section
            seen.put(item, i);
            i = next;
        }
        StackTraceElement[] result = Arrays.copyOf(filtered, idx);
        return result;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stack) {
        StackTraceElement[] result = removeRepeats(stack, limit);
        // When nothing was removed, the input array itself is returned.
        if (result.length < stack.length) {
            return result;
        }
        return stack;
    }

}
