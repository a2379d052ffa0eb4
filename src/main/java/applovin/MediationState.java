package applovin;

import kotlin.jvm.internal.Intrinsics;

public final class MediationState {
    public static final MediationState INSTANCE = new MediationState();
    /**
     * This field is static, so one tag is shared by every caller, and describeWaterfall appends it
     * to its output.
     */
    public static String tag = "";

    /**
     * Sets the tag.
     *
     * @param _tag Pass in the tag
     */
    public final void setTag(String _tag) {
        // Null is rejected with an exception.
        Intrinsics.checkNotNullParameter(_tag, "<set-?>");
        tag = _tag;
    }

    /**
     * Returns the tag.
     */
    public final String getTag() {
        return tag;
    }
}
