/*
 * Holds a bitmap, display task, image engine and handler for a step that runs on the bitmap before
 * it is shown. run logs the task's b value through the library's L logger, then calls D on the
 * task's e field.
 */
package app.image;

import android.graphics.Bitmap;
import android.os.Handler;

import app.image.f_2;
import app.image.g_2;
import com.nostra13.universalimageloader.utils.L;

public final class PostProcessRunnable implements Runnable {
    public final Bitmap bitmap;
    public final g_2 displayTask;
    public final Handler handler;
    public final f_2 imageEngine;

    public PostProcessRunnable(f_2 imageEngine, Bitmap bitmap, g_2 displayTask, Handler handler) {
        this.imageEngine = imageEngine;
        this.bitmap = bitmap;
        this.displayTask = displayTask;
        this.handler = handler;
    }

    @Override
    public void run() {
        L.d("PostProcess image before displaying [%s]", this.displayTask.b);
        this.displayTask.e.D();
        throw null;
    }
}
