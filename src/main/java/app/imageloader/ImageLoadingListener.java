/*
 * Callbacks for one image load's stages, each given the image URI and view; completion adds the
 * bitmap, failure the FailReason.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

    void onStart(String imageUri, View view);

    void onComplete(String imageUri, View view, Bitmap bitmap);

    void onCancel(String imageUri, View view);

    void onFailed(String imageUri, View view, FailReason failureReason);

}
