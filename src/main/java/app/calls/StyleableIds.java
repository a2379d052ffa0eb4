package app.calls;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

/**
 * The attribute sets the app's own views read from their layouts (res/values/attrs_*.xml).
 */
public final class StyleableIds {
    /** widget.DividerView: colour, dash gap, dash length, dash width, orientation. */
    public static final int[] DIVIDER_VIEW = R.styleable.DividerView;
    /** widget.CircularTextView: start angle, sweep angle, text offset, oval bottom/left/right/top, text, colour, size. */
    public static final int[] CIRCULAR_TEXT_VIEW = R.styleable.CircularTextView;
    /** widget.meowbottomnavigation.CellImageView: preload, fixed size, colour, keep aspect ratio, -, bitmap, resource, size, use colour. */
    public static final int[] CELL_IMAGE_VIEW = R.styleable.CellImageView;

    private StyleableIds() {
    }
}
