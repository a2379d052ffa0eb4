package cache;

import com.nostra13.universalimageloader.utils.IoUtils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple non-memory cache.
 */
public interface DiskCache {
    /**
     * Attempt to cache the supplied bitmap under the supplied key.
     *
     * @param key     The key to store the bitmap under
     * @param bitmap  The bitmap to store
     *
     * @return whether the bitmap was stored
     * @throws java.io.IOException if there was a problem writing to disk
     */
    public boolean writeBitmap(String key, Bitmap bitmap) throws IOException;
    /**
     * Attempt to cache the supplied inputStream under the supplied key.
     *
     * @param key          The key to store the data under
     * @param inputStream  The inputStream to store
     * @param listener     Notified about the progress of the write
     *
     * @return whether the data was stored
     * @throws java.io.IOException if there was a problem writing to disk
     */
    public boolean writeStream(String key, InputStream inputStream, IoUtils.CopyListener listener) throws IOException;


    /**
     * Returns the file cached under the supplied key.
     *
     * @param key  The key to check
     *
     * @return {@link java.io.File}
     */
    public File getFile(String key);
}
