/*
 * Static helpers for the rest of the app: phone-number cleanup, unit and screen-size conversion,
 * free-storage and file-size text, and clearing shared UI state held in singletons. It also lazily
 * builds and caches image-loader settings in static fields, so every caller shares one
 * configuration and one pair of display options. The loader configuration plugs in
 * ContactPhotoFetcher, so image requests the base downloader does not handle itself go to the
 * contacts provider.
 */
package app.call;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.text.DecimalFormat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import app.calllog.ui.DialpadFragment;
import app.contacts.ResultHolder;
import app.recording.AppSession;
import app.recording.HistoryCache;

public class AppUtils {
    /**
     * Cached loader configuration, built on the first getImageLoader call and returned unchanged
     * afterwards.
     */
    public static ImageLoaderConfiguration imageLoader = null;
    /**
     * Cached fade-in display options from getSampledOptions.
     */
    public static DisplayImageOptions sampledOptions = null;
    /**
     * Cached memory-only display options from getPlainOptions.
     */
    public static DisplayImageOptions plainOptions = null;

    /**
     * Keeps only the digits, plus the very first character when it is char code 43, e.g. "(555)
     * 123-4567" becomes "5551234567". A null input throws inside the try and is returned unchanged
     * as null.
     */
    public static String extractDigits(String phoneNumber) {
        String phone = phoneNumber;
        try {
            StringBuilder numberBuilder = new StringBuilder();
            char[] chars = phone.toCharArray();
            int length = chars.length;
            int posInStr = 0;

            for (int index = 0; index < length; ++index) {
                char next = chars[index];
                // posInStr counts characters from 1, so only index 0 can pass the second test;
                // char 43 anywhere else is dropped.
                ++posInStr;
                if (Character.isDigit(next) || posInStr == 1 && next == 43) {
                    numberBuilder.append(next);
                }
            }

            phone = numberBuilder.toString();
        } catch (Exception ignored) {
        }

        return phone;
    }

    /**
     * Resets shared state in three singletons: the expanded list item, the stored contact result,
     * and, only while a dialpad delete is flagged, the cached history items. The delete flag is
     * cleared before the cache is emptied.
     */
    public static void clearCaches() {
        if (AppSession.getInstance().getExpandedItem() != null) {
            AppSession.getInstance().setExpandedItem(null);
        }

        if (ResultHolder.getInstance().getResult() != null) {
            ResultHolder.getInstance().setResult(null);
        }

        if (DialpadFragment.deleteInProgress) {
            DialpadFragment.deleteInProgress = false;
            HistoryCache.getInstance().getItems().clear();
        }

    }

    /**
     * Converts through the context's display metrics with unit type 1. Returns 0 when ctx is null
     * or the conversion throws.
     */
    public static float dpToPx(float dp, Context ctx) {
        if (ctx != null) {
            try {
                return TypedValue.applyDimension(1, dp, ctx.getResources().getDisplayMetrics());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0.0F;
    }

    /**
     * Free bytes on the data partition, computed as block size times available blocks, with both
     * widened to long before multiplying.
     */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = (long) stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        long availableBytes = blockSize * availableBlocks;
        return availableBytes;
    }

    /**
     * Screen size in pixels from the default display of the window service.
     */
    public static Point getScreenSize(android.content.Context ctx) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) ctx.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        display.getSize(point);
        return point;
    }

    /**
     * Pixel size divided by display density and truncated, e.g. 1080 px at density 3.0 gives 360.
     */
    public static Point getScreenSizeDp(android.content.Context ctx) {
        Point point = getScreenSize(ctx);
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        float density = metrics.density;
        point.x = (int) ((float) point.x / density);
        point.y = (int) ((float) point.y / density);
        return point;
    }

    /**
     * Built once from the first context passed in; contexts passed on later calls are ignored.
     */
    public static ImageLoaderConfiguration getImageLoader(Context ctx) {
        if (imageLoader == null) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ctx);
            builder.imageDownloader(new ContactPhotoFetcher(ctx));
            imageLoader = builder.build();
        }

        return imageLoader;
    }

    /**
     * Options that cache decoded images in memory only, never on disk. Built once and then reused.
     */
    public static DisplayImageOptions getPlainOptions() {
        if (plainOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(false);
            plainOptions = builder.build();
        }

        return plainOptions;
    }

    /**
     * Same settings as the plain options plus a 500 ms fade-in displayer. Built once and then reused.
     */
    public static DisplayImageOptions getSampledOptions() {
        if (sampledOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(false);
            builder.displayer(new FadeInBitmapDisplayer(500));
            sampledOptions = builder.build();
        }

        return sampledOptions;
    }

    /**
     * Store listing address built from this app's package name.
     */
    public static String getPlayStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Uses powers of 1024 and one decimal, e.g. 1536 gives exp 1, prefix "K" and "1.5 KB";
     * anything below 1024 is reported in plain bytes.
     */
    public static String formatFileSize(long bytes) {
        long units = 1024L;
        if (bytes < units) return bytes + " B";
        // exp is the whole number of 1024 steps in the value and picks the prefix from "KMGTPE"
        // (exp 1 is K).
        int exp = (int) (Math.log(bytes) / Math.log(units));
        String pre = ("KMGTPE").charAt(exp - 1) + "";
        return new DecimalFormat("#.#").format(bytes / Math.pow(units, exp)) + " " + pre + "B";
    }

    public static float getDimensionPx(Resources resources, int dimenResId) {
        return resources.getDimension(dimenResId);
    }

    /**
     * Same conversion as dpToPx, taking Resources directly and not catching failures.
     */
    public static float dpToPixels(Resources resources, int dp) {
        return TypedValue.applyDimension(1, dp, resources.getDisplayMetrics());
    }
}
