package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served by any registry): a plain Toast, green for success,
 * placed with the gravity set through Config.
 */
public class Toasty {
    private static int gravity = -1;

    public static Toast success(Context context, int message, int duration) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFF388E3C);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        return toast;
    }

    public static class Config {
        private int pendingGravity = -1;

        public static Config getInstance() {
            return new Config();
        }

        public Config setGravity(int gravity) {
            pendingGravity = gravity;
            return this;
        }

        public void apply() {
            Toasty.gravity = pendingGravity;
        }
    }
}
