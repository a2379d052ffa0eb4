package app.lorberex;

import android.content.Context;
import android.net.Uri;
import android.util.MutableBoolean;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;

import dd.p_2;

import ed.c_2;
import ed.r_2;
import ed.t_2;

import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;

import kb.w1_2;

import kc.g0_2;

public class VideoCache {

    public static t_2 simpleCache = null;

    public static g0_2.b_2 cacheFactory = null;
    public static g0_2.b_2 httpFactory = null;

    /**
     * Copies url into file through the shared cache, reading until read returns -1. Any exception
     * is logged and gives false, and a partly written file may be left behind.
     */
    public static boolean cacheVideoToFile(Context context, String url, File file) {
        boolean isSuccess = true;
        c_2 cacheDataSource = buildCacheDataSource(context);
        try {
            p_2 dataSpec = new p_2(Uri.parse(url));
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            int readLen = 0;
            int bufferSize = 1024;
            cacheDataSource.a(dataSpec);
            byte[] buffer = new byte[bufferSize];
            Logger.d("getCachedData Starting fetch...");
            while (readLen != -1) {
                readLen = cacheDataSource.read(buffer, 0, bufferSize);
                if (readLen != -1) {
                    fileOutputStream.write(buffer, 0, readLen);
                }
            }
            cacheDataSource.close();
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            Logger.logException(e);
            isSuccess = false;
        }

        return isSuccess;
    }

    public static c_2 buildCacheDataSource(Context context) {
        // 10 * 1024 * 1024 = 10485760 bytes, passed to the factory as maxCacheBytes.
        long maxFileSize = 10 * 1024 * 1024;
        dd.l_2.a_2 factory = new CacheDataSourceFactory(context, maxFileSize,
                null);
        c_2 dataSource = (c_2) factory.a();
        return dataSource;
    }

    public static g0_2.b_2 getCacheFactory(Context context) {
        // Built once and reused, so the context from the first call is the one kept.
        if (cacheFactory == null) {
            dd.l_2.a_2 dataSourceFactory = new CacheDataSourceFactory(context, 10 * 1024 * 1024, null);
            cacheFactory = new g0_2.b_2(dataSourceFactory);
        }
        return cacheFactory;
    }

    public static g0_2.b_2 getHttpFactory(Context context) {
        if (httpFactory == null) {
            dd.t_2.a_2 dataSourceFactory = new dd.t_2.a_2(context);
            httpFactory = new g0_2.b_2(dataSourceFactory);
        }
        return httpFactory;
    }

    public static t_2 getSimpleCache() {
        // Built lazily in the "video" folder of the app cache dir, with 220 * 1024 * 1024 =
        // 230686720 bytes passed to r_2.
        if (simpleCache == null) {
            // Uses the application context, so callers don't need to supply one.
            Context ctx = CallMasterApp.getInstance().getApplicationContext();
            File dir = new File(ctx.getCacheDir(), "video");
            r_2 le = new r_2(220 * 1024 * 1024);
            simpleCache = new t_2(dir, le);
        }
        return simpleCache;
    }

    /**
     * fromCache is an output flag and is set on every path.
     */
    public static kc.t_2 getThemeVideoSource(Context context, LorbeRex activeTheme, MutableBoolean fromCache) {
        kc.t_2 mediaSource = null;
        ThemeManager tm = ThemeManager.getInstance();
        File videoFile = tm.getVideoFile(context, activeTheme);
        if (activeTheme.isDefaulTheme()) {
            // Always stream default themes
            fromCache.value = true;
            w1_2 mediaItem = new w1_2.c_2().e(Uri.parse(activeTheme.getLorbeRexVideo())).a();
            g0_2.b_2 httpFactory = VideoCache.getHttpFactory(context);
            mediaSource = httpFactory.b(mediaItem);
        } else if (videoFile.exists()) {
            fromCache.value = true;
            w1_2 mediaItem = new w1_2.c_2().e(Uri.fromFile(videoFile)).a();
            g0_2.b_2 httpFactory = VideoCache.getHttpFactory(context);
            mediaSource = httpFactory.b(mediaItem);
        } else {
            // Checks whether the first 10 KB of the video are already cached
            fromCache.value = VideoCache.getSimpleCache().q(activeTheme.getLorbeRexVideo(), 0, 10240);
            w1_2 mediaItem = new w1_2.c_2().e(Uri.parse(activeTheme.getLorbeRexVideo())).a();
            // Only this path reads through getCacheFactory and the shared cache.
            g0_2.b_2 cacheFactory = VideoCache.getCacheFactory(context);
            mediaSource = cacheFactory.b(mediaItem);
        }
        return mediaSource;

    }


}
