/*
 * Applies a sequence of trimmers to a stack trace until it has no more than limit frames. If it is
 * still too long after all of them, a head-and-tail trimmer with the same limit cuts the remaining
 * excess.
 */
package app.stacktrace;

public class ChainedStackTrimmer implements StackTrimmer {

    public final int limit;
    public final StackTrimmer[] trimmers;
    public final HeadTailStackTrimmer headTailTrimmer;

    public ChainedStackTrimmer(int limit, StackTrimmer... trimmers) {
        this.limit = limit;
        this.trimmers = trimmers;
        this.headTailTrimmer = new HeadTailStackTrimmer(limit);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stack) {
        if (stack.length <= limit) {
            return stack;
        }

        StackTraceElement[] result = stack;
        // Trimmers run in the given order, each on the previous result, and stop once the result
        // fits. With limit 10, a 40-frame stack cut to 25 by the first trimmer goes on to the
        // second.
        for (StackTrimmer trimmer : trimmers) {
            if (result.length <= limit) {
                break;
            }
            result = trimmer.trim(result);
        }
        if (result.length > limit) {
            result = headTailTrimmer.trim(result);
        }
        return result;
    }

}
