/*
 * Static helpers that load drawables, optionally tinted, and convert dp values to pixels by
 * multiplying by the display density of the given context. The int-returning conversions truncate
 * toward zero, so 13 dp at density 2.75 gives 35.75 and returns 35. The float versions keep the
 * fraction.
 */
package app.waveform.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Density Utils.
 */
public class DensityUtils {
  public static Drawable tintedDrawable(Context context, int drawableRes, int color) {
    if (context == null) return null;
    Drawable d = ContextCompat.getDrawable(context,drawableRes);
    // mutate gives this drawable its own state, so the color filter does not change other
    // drawables loaded from the same resource. Passing -2 as the color skips tinting.
    d.mutate();
    if (color != -2)
      d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    return d;
  }

  public static Drawable loadDrawable(Context context, int drawableRes) {
    return ContextCompat.getDrawable(context,drawableRes);
  }

  public static Drawable tintedDrawableCompat(Context context, int drawableRes, int color) {
    if (context == null) return null;
    // Same steps as tintedDrawable, but the resource is resolved through ResourcesCompat with no
    // theme.
    Drawable d = ResourcesCompat.getDrawable(context.getResources(), drawableRes, null);
    d.mutate();
    if (color != -2)
      d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    return d;
  }

  public static int dpToPx(Context context,float dp) {
    return (int) (dp * context.getResources().getDisplayMetrics().density);
  }

  public static int dpIntToPx(Context context,int dp) {
    return (int) (dp * context.getResources().getDisplayMetrics().density);
  }


  public static float dpToPxFloat(Context context,float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  public static float dpIntToPxFloat(Context context,int dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  public static float density(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }
}
