/*
 * Static file helpers: measuring and clearing the app cache directory, and copying one file to
 * another.
 */
package app.call;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void clearCacheIfLarge(Context context) {
        long size = cacheSize(context);
        // 5242880 bytes is 5 × 1024 × 1024, so the cache is wiped once it holds more than 5 MiB of
        // top-level files.
        if( size > 5242880L) {
            clearCache(context);
        }
    }

    public static void clearCache(Context context) {
        Context appContext = context.getApplicationContext();
        File cacheDir = appContext.getCacheDir();
        File[] files = cacheDir.listFiles();
        if(files != null && files.length != 0) {
            for(File f:files) {
                // Only direct children are deleted and each result is ignored; a non-empty
                // subdirectory is not removed.
                f.delete();
            }
        }
    }

    public static long cacheSize(Context context) {
        Context appContext = context.getApplicationContext();
        File cacheDir = appContext.getCacheDir();
        File[] files = cacheDir.listFiles();
        long size = 0L;
        if(files != null && files.length != 0) {
            for(File f: files) {
                // Only plain files at the top level are counted; subdirectories and their contents
                // add nothing.
                if(f.isFile()) {
                    size += f.length();
                }
            }
        }
        return size;
    }

    public static void copyFile(File src, File dst) throws IOException
    {
        try (InputStream ins = new FileInputStream(src)) {
            try (OutputStream ous = new FileOutputStream(dst)) {

                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream; the > 0 test also ends the loop on a
                // zero-length read.
                while ((len = ins.read(buf)) > 0) {
                    ous.write(buf, 0, len);
                }
            }
        }
    }
}
