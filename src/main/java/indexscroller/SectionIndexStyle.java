package indexscroller;

/**
 * Colours of the index bar drawn by IndexScroller: the letters, the bar's background alpha (0-255)
 * and the box that shows the touched section.
 */
public class SectionIndexStyle {
    public final int mainColor;
    public final int alpha;
    public final int dragViewColor;

    public SectionIndexStyle(int mainColor, int alpha, int dragViewColor) {
        this.mainColor = mainColor;
        this.alpha = alpha;
        this.dragViewColor = dragViewColor;
    }
}
