/*
 * File helpers for recordings: copying one file, deleting one path, emptying the recordings folder
 * from AppPreferences, and taking the last path segment of a string.
 */
package app.call;

import android.content.Context;
import android.text.TextUtils;

import logging.Logger;
import app.recording2.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils2 {

    /**
     * Creates the destination's parent folders and the file if missing, then copies the source's
     * full size in one channel transfer. Both channels are closed in finally, even when the copy
     * throws.
     */
    public static void copyFile(File i_src, File i_dest) throws IOException {
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            if (!i_dest.getParentFile().exists()) {
                i_dest.getParentFile().mkdirs();
            }
            if (!i_dest.exists()) {
                i_dest.createNewFile();
            }
            srcChannel = new FileInputStream(i_src).getChannel();
            dstChannel = new FileOutputStream(i_dest).getChannel();
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } finally {
            if (srcChannel != null) {
                srcChannel.close();
            }
            if (dstChannel != null) {
                dstChannel.close();
            }
        }
    }

    /**
     * Deletes the direct entries of the recordings folder; a subfolder that still holds files is
     * left in place because File.delete fails on non-empty folders. A null folder preference
     * throws inside the try and is only logged.
     */
    public static void deleteRecordings(Context context) {
        try {
            String outputPath = AppPreferences.getInstance(context).getDefaultLocation();
            File outputDir = new File(outputPath);
            if (outputDir.exists() && outputDir.isDirectory()) {
                File[] children = outputDir.listFiles();
                if (children != null && children.length > 0) {
                    for (File file : children) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Ignores null or empty names, folders and missing paths. Logs only when deletion succeeds.
     */
    public static void deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            File file = new File(fileName);
            if (file.exists() && file.isFile()) {
                boolean deleted = file.delete();
                if (deleted) {
                    Logger.debug("File: %s deleted!", fileName);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Text after the last '/', or the whole string when there is none, since lastIndexOf gives -1
     * and the start becomes 0.
     */
    public static String getFileName(String fileUrl) {
        return fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
    }
}
