/*
 * Shortens a stack trace longer than limit to exactly limit frames by keeping the first and last
 * frames and dropping the middle.
 */
package app.stacktrace;

public class HeadTailStackTrimmer implements StackTrimmer {

    public final int limit;

    public HeadTailStackTrimmer(int limit) {
        this.limit = limit;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stack) {
        if (stack.length <= limit) {
            return stack;
        }
        // On odd limits the head gets the extra frame: limit 5 keeps the first 3 and the last 2
        // frames.
        int tailNum = limit / 2;
        int headNum = limit - tailNum;
        StackTraceElement[] result = new StackTraceElement[limit];
        System.arraycopy(stack, 0, result, 0, headNum);
        System.arraycopy(stack, stack.length - tailNum, result, headNum, tailNum);
        return result;
    }

}
