/*
 * Implements every ImageLoadingListener callback as a no-op, for callers that must pass a listener
 * but need no reaction to load events.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class EmptyImageListener implements ImageLoadingListener {

    @Override
    public void onStart(String imageUri, View view) {

    }

    @Override
    public void onComplete(String imageUri, View view, Bitmap bitmap) {

    }

    @Override
    public void onCancel(String imageUri, View view) {

    }

    /**
     * Failures are ignored as well.
     */
    @Override
    public void onFailed(String imageUri, View view, FailReason failureReason) {
    }
}
