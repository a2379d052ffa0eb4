package app.calls;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

/**
 * The attribute sets the app's own views read from their layouts (res/values/attrs_*.xml).
 */
public final class StyleableIds {
    /** widget.DividerView: colour, dash gap, dash length, dash width, orientation. */
    public static final int[] DIVIDER_VIEW = R.styleable.DividerView;

    private StyleableIds() {
    }
}
