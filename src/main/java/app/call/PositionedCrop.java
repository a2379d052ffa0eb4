/*
 * Glide bitmap transformation that scales an image to cover the target size and crops it at a
 * chosen horizontal or vertical position. transform takes a target bitmap from Glide's pool and
 * draws into it through cropToPosition, returning the pooled bitmap to the pool if it ends up
 * unused. updateDiskCacheKey mixes a fixed class identifier with both alignments, so each
 * alignment pair gets its own cache entries.
 */
package app.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PositionedCrop extends BitmapTransformation {

    public static final Companion Companion = new Companion(null);
    /**
     * Fixed identifier bytes fed into the cache key; built once in the static block.
     */
    public static final byte[] ID_BYTES;
    public final float xAlignment;
    public final float yAlignment;
    public final Context context;

    static {
        Charset charset = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(charset, "forName(\"UTF-8\")");
        byte[] bytes = "com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.GlidePositionedCrop"
                .getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        ID_BYTES = bytes;
    }

    /**
     * Scales an image to fill the target size and crops it at the given position.
     *
     * @param context    the context
     * @param xAlignment horizontal crop position, from 0 (left edge) to 1 (right edge)
     * @param yAlignment vertical crop position, from 0 (top edge) to 1 (bottom edge)
     */
    public PositionedCrop(Context context, float xAlignment, float yAlignment) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.xAlignment = xAlignment;
        this.yAlignment = yAlignment;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        Intrinsics.checkNotNullParameter(messageDigest, "messageDigest");
        messageDigest.update(ID_BYTES);
        // Eight bytes: xAlignment then yAlignment, each as a 4-byte float.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(this.xAlignment).putFloat(this.yAlignment).array());
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Intrinsics.checkNotNullParameter(pool, "pool");
        Intrinsics.checkNotNullParameter(toTransform, "toTransform");
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(outWidth, outHeight, config);
        Intrinsics.checkNotNullExpressionValue(bitmap, "pool[outWidth, outHeight\u2026 Bitmap.Config.ARGB_8888]");
        Bitmap transformedBitmap = this.cropToPosition(bitmap, toTransform, outWidth, outHeight, this.xAlignment, this.yAlignment);
        // cropToPosition returns the source itself when it already has the target size; the unused
        // pooled bitmap then goes back to the pool.
        if (!Intrinsics.areEqual(bitmap, transformedBitmap)) {
            pool.put(bitmap);
        }

        return transformedBitmap;
    }

    /**
     * Scales the source to cover width by height, then shifts it along the overflowing axis by the
     * overflow times the alignment. Example: a 200x100 source into 100x100 has a wider aspect, so
     * scale = 100/100 = 1 and dx = (100 - 200) * 0.5 = -50, which centres it horizontally. Returns
     * null for a null source. Allocates a new bitmap only when recycledBitmap is null.
     */
    public final Bitmap cropToPosition(Bitmap recycledBitmap, Bitmap toCrop, int width, int height, float ix, float iy) {
        if (toCrop == null) {
            return null;
        } else if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            return toCrop;
        } else {
            Matrix m = new Matrix();
            float scale = 0.0F;
            float dx = 0.0F;
            float dy = 0.0F;
            // Cross-multiplied aspect comparison, avoiding division: true means the source is
            // relatively wider than the target, so height is fitted and the overflow is
            // horizontal.
            if (toCrop.getWidth() * height > width * toCrop.getHeight()) {
                scale = (float)height / (float)toCrop.getHeight();
                dx = (float)width - (float)toCrop.getWidth() * scale;
                dx = dx * ix;
            } else {
                scale = (float)width / (float)toCrop.getWidth();
                dy = (float)height - (float)toCrop.getHeight() * scale;
                dy = dy * iy;
            }

            m.setScale(scale, scale);
            // The added 0.5 rounds the translation to the nearest pixel.
            m.postTranslate(dx + 0.5F, dy + 0.5F);
            Bitmap result = recycledBitmap;
            if (recycledBitmap == null) {
                Bitmap.Config safeConfig = this.getSafeConfig2(toCrop);
                Intrinsics.checkNotNull(safeConfig);
                Bitmap newBitmap = Bitmap.createBitmap(width, height, safeConfig);
                Intrinsics.checkNotNullExpressionValue(newBitmap, "createBitmap(width, heig\u2026 getSafeConfig(toCrop)!!)");
                result = newBitmap;
            }

            // Carries the source's alpha setting over to the target before drawing.
            TransformationUtils.setAlpha(toCrop, result);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(6);
            canvas.drawBitmap(toCrop, m, paint);
            return result;
        }
    }

    /**
     * Falls back to ARGB_8888 when the bitmap reports no config.
     */
    public final Bitmap.Config getSafeConfig2(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
