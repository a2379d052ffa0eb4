package indexscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A–Z fast-scroll bar along the right edge of a ListView whose adapter is a SectionIndexer.
 * Touching or dragging on the bar jumps the list to that section and shows its letter in a box.
 */
public class IndexScroller {
    private final ListView listView;
    private final int primaryColor;
    private final SectionIndexStyle style;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionIndexer indexer;
    private Object[] sections;
    private RectF barRect;
    private boolean visible = false;
    private boolean dragging = false;
    private int currentSection = -1;

    public IndexScroller(Context context, ListView listView, int primaryColor, SectionIndexStyle style) {
        this.listView = listView;
        this.primaryColor = primaryColor;
        this.style = style != null ? style : new SectionIndexStyle(Color.BLACK, 96, Color.WHITE);
        this.density = context.getResources().getDisplayMetrics().density;
        setAdapter(listView.getAdapter());
        if (listView.getWidth() > 0) {
            updateSize(listView.getWidth(), listView.getHeight(), 0, 0);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            sections = indexer.getSections();
        } else {
            indexer = null;
            sections = null;
        }
    }

    public void updateSize(int w, int h, int oldw, int oldh) {
        float width = 24 * density;
        float margin = 4 * density;
        barRect = new RectF(w - width - margin, margin, w - margin, h - margin);
    }

    public void show() {
        visible = true;
        listView.invalidate();
    }

    public void hide() {
        visible = false;
        dragging = false;
        listView.invalidate();
    }

    public void release() {
        hide();
        indexer = null;
        sections = null;
    }

    public boolean isTouchInside(float x, float y) {
        return visible && barRect != null && barRect.contains(x, y);
    }

    public void drawOverlay(Canvas canvas) {
        if (!visible || barRect == null || sections == null || sections.length == 0) {
            return;
        }
        paint.setColor(primaryColor);
        paint.setAlpha(style.alpha);
        canvas.drawRoundRect(barRect, 6 * density, 6 * density, paint);

        float step = barRect.height() / sections.length;
        paint.setColor(style.mainColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(step * 0.8f, 12 * density));
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(),
                    barRect.top + step * i + step / 2 + paint.getTextSize() / 3, paint);
        }

        if (dragging && currentSection >= 0) {
            float size = 64 * density;
            float left = (listView.getWidth() - size) / 2;
            float top = (listView.getHeight() - size) / 2;
            paint.setColor(style.dragViewColor);
            canvas.drawRoundRect(new RectF(left, top, left + size, top + size), 8 * density, 8 * density, paint);
            paint.setColor(style.mainColor);
            paint.setTextSize(32 * density);
            canvas.drawText(String.valueOf(sections[currentSection]), left + size / 2,
                    top + size / 2 + paint.getTextSize() / 3, paint);
        }
    }

    /**
     * Consumes the touches that start on the bar and follows the drag until it ends.
     */
    public boolean onTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isTouchInside(ev.getX(), ev.getY())) {
                    return false;
                }
                dragging = true;
                scrollTo(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    currentSection = -1;
                    listView.invalidate();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void scrollTo(float y) {
        if (indexer == null || sections == null || sections.length == 0) {
            return;
        }
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        currentSection = Math.max(0, Math.min(sections.length - 1, section));
        listView.setSelection(indexer.getPositionForSection(currentSection));
        listView.invalidate();
    }
}
