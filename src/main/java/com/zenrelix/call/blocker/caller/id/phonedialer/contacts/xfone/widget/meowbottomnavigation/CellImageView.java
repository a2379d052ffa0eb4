/*
 * An image view for bottom-navigation cells that rebuilds its drawable whenever bitmap mode,
 * resource, colour or use-colour changes. In bitmap mode, a non-zero colour swaps five known icons
 * to their selected variants and a zero colour swaps them back; other resources are tinted or
 * loaded as they are. Outside bitmap mode, the resource is tinted with the colour, or with -2 when
 * use-colour is off. The setters that readAttributes calls during construction do nothing visible
 * until init sets initialized and builds the drawable once. Measuring follows the drawable's
 * aspect ratio, the default rules or a fixed square of size pixels.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.meowbottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.calls.StyleableIds;

import app.waveform.view.DensityUtils;

public final class CellImageView extends AppCompatImageView {
    /**
     * Chooses plain loading with selected-variant swapping (true) or compat tinting (false); true
     * also skips the fixed square in onMeasure.
     */
    public boolean bitmap;
    public int resource;
    public int color;
    public boolean preload;
    public boolean keepAspectRatio;
    /**
     * Stays false until init, so drawable-related setters called while reading attributes only
     * store their values.
     */
    public boolean initialized;
    public boolean useColor;
    /**
     * Side length in pixels of the fixed square used by onMeasure; defaults to 24dp passed through
     * dpIntToPx.
     */
    public int size;
    public boolean fixedSize;


    public CellImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.useColor = true;
        this.size = DensityUtils.dpIntToPx(this.getContext(), 24);
        this.fixedSize = true;
        this.readAttributes(context, attrs);
        this.init();
    }

    public final void updateDrawable() {
        // A resource of 0 means no icon, so nothing is set and the current drawable stays.
        if (this.initialized && this.resource != 0) {
            if (this.bitmap) {
                try {
                    Drawable drawable;
                    Context context = this.getContext();
                    // With a color set, known icons switch to their selected variant; otherwise selected variants switch back
                    if (this.color != 0 && resource != R.drawable.phone_call_selected && resource != R.drawable.user_selected
                            && resource != R.drawable.paint_bucket_selected && resource != R.drawable.navigation_block_selected
                            && resource != R.drawable.cog_selected) {
                        // For example, a non-zero colour with resource phone_call loads
                        // phone_call_selected untinted; only resources outside the five known
                        // icons get the colour applied.
                        if (this.resource == R.drawable.phone_call) {
                            drawable = DensityUtils.loadDrawable(context, R.drawable.phone_call_selected);
                        } else if (resource == R.drawable.user) {
                            drawable = DensityUtils.loadDrawable(context, R.drawable.user_selected);
                        } else if (resource == R.drawable.paint_bucket) {
                            drawable = DensityUtils.loadDrawable(context, R.drawable.paint_bucket_selected);
                        } else if (resource == R.drawable.navigation_block) {
                            drawable = DensityUtils.loadDrawable(context, R.drawable.navigation_block_selected);
                        } else if (resource == R.drawable.cog) {
                            drawable = DensityUtils.loadDrawable(context, R.drawable.cog_selected);
                        } else {
                            // Any other resource is tinted with the colour instead of being
                            // swapped.
                            drawable = DensityUtils.tintedDrawable(context, this.resource, this.color);
                        }
                    } else if (this.color != 0) {
                        // A selected variant with a color set stays selected.
                        drawable = DensityUtils.loadDrawable(context, this.resource);
                    } else if (resource == R.drawable.phone_call_selected) {
                        // With colour 0, each selected variant is replaced by its plain icon, so
                        // setting the colour back to 0 shows the plain icon again.
                        drawable = DensityUtils.loadDrawable(context, R.drawable.phone_call);
                    } else if (resource == R.drawable.user_selected) {
                        drawable = DensityUtils.loadDrawable(context, R.drawable.user);
                    } else if (resource == R.drawable.paint_bucket_selected) {
                        drawable = DensityUtils.loadDrawable(context, R.drawable.paint_bucket);
                    } else if (resource == R.drawable.navigation_block_selected) {
                        drawable = DensityUtils.loadDrawable(context, R.drawable.navigation_block);
                    } else if (resource == R.drawable.cog_selected) {
                        drawable = DensityUtils.loadDrawable(context, R.drawable.cog);
                    } else {
                        // Plain icons and other resources load unchanged when no colour is set.
                        drawable = DensityUtils.loadDrawable(context, this.resource);
                    }
                    this.setImageDrawable(drawable);
                } catch (Exception e) {
                    // If a load throws, setImageDrawable is never reached, so the current drawable
                    // stays on screen.
                    e.printStackTrace();
                }
            } else if (!this.useColor || this.color != 0) {
                // With use-colour off, -2 is passed in place of the colour; with use-colour on and
                // colour 0, this branch is skipped and the drawable is left unchanged.
                int tint = this.useColor ? this.color : -2;
                try {
                    this.setImageDrawable(DensityUtils.tintedDrawableCompat(this.getContext(), this.resource, tint));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public final void init() {
        // Set before the update so the call below is not skipped by the initialized check.
        this.initialized = true;
        this.updateDrawable();
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        // The numbers below are positions in the CELL_IMAGE_VIEW styleable array; each default is
        // the field's current value, so a missing attribute keeps the constructor's value.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.CELL_IMAGE_VIEW, 0, 0);
        try {
            this.setBitmap(attributes.getBoolean(5, this.bitmap));
            this.setUseColor(attributes.getBoolean(8, this.useColor));
            this.setResource(attributes.getResourceId(6, this.resource));
            this.setColor(attributes.getColor(2, this.color));
            this.setSize(attributes.getDimensionPixelSize(7, this.size));
            this.preload = attributes.getBoolean(0, this.preload);
            this.fixedSize = attributes.getBoolean(1, this.fixedSize);
            this.keepAspectRatio = attributes.getBoolean(3, this.keepAspectRatio);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            attributes.recycle();
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.keepAspectRatio) {
            Drawable drawable = this.getDrawable();
            if (drawable != null) {
                int w = View.MeasureSpec.getSize(widthMeasureSpec);
                // Width comes from the spec and height is scaled by the drawable's ratio and
                // rounded up: a 100px width with a 48x32 drawable gives ceil(66.67) = 67px.
                int h = (int) Math.ceil((float) w * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                this.setMeasuredDimension(w, h);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (this.bitmap || !this.fixedSize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Both dimensions are forced to exactly size pixels, regardless of the parent's specs;
            // for example, size 48 gives a 48x48 view.
            int spec = View.MeasureSpec.makeMeasureSpec(this.size, View.MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        }

    }

    public final int getColor() {
        return this.color;
    }

    public final void setBitmap(boolean value) {
        // Each drawable-related setter rebuilds right away, so setting several of them in a row
        // rebuilds once per call.
        this.bitmap = value;
        this.updateDrawable();
    }

    public final void setColor(int value) {
        this.color = value;
        this.updateDrawable();
    }

    public final void setResource(int value) {
        this.resource = value;
        this.updateDrawable();
    }

    public final void setSize(int value) {
        this.size = value;
        // Size only affects measurement, so this requests a relayout instead of rebuilding the
        // drawable.
        this.requestLayout();
    }

    public final void setUseColor(boolean value) {
        this.useColor = value;
        this.updateDrawable();
    }

    public final int getResource() {
        return this.resource;
    }

    public final int getSize() {
        return this.size;
    }

    public final boolean getUseColor() {
        return this.useColor;
    }
}
