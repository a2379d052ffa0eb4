/*
 * Builds video sources for call themes and holds process-wide shared objects: one SimpleCache and
 * two lazily created ProgressiveMediaSource factories, one reading through the cache and one
 * reading directly. getThemeVideoSource chooses among them for each theme: default themes stream
 * from their URL, themes with a local video file play that file, and other themes go through the
 * cache. cacheVideoToFile copies a URL's bytes into a file, reading through the same cache. The
 * static fields are created on first use and reused afterwards.
 */
package app.lorberex;

import android.content.Context;
import android.net.Uri;
import android.util.MutableBoolean;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
public class VideoCache {

    public static SimpleCache simpleCache = null;

    public static ProgressiveMediaSource.Factory cacheFactory = null;
    public static ProgressiveMediaSource.Factory httpFactory = null;

    /**
     * Returns true only when the whole stream was read and written; any exception is logged and
     * gives false, and a partly written file may remain.
     */
    public static boolean cacheVideoToFile(Context context, String url, File file) {
        boolean isSuccess = true;
        CacheDataSource cacheDataSource = buildCacheDataSource(context);
        FileOutputStream fileOutputStream = null;
        try {
            DataSpec dataSpec = new DataSpec(Uri.parse(url));
            fileOutputStream = new FileOutputStream(file);
            int readLen = 0;
            int bufferSize = 1024;
            cacheDataSource.open(dataSpec);
            byte[] buffer = new byte[bufferSize];
            Logger.d("getCachedData Starting fetch...");
            // The loop ends when read returns -1 for end of input; each chunk is at most 1024
            // bytes.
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
        } finally {
            // The finally block closes the source and the stream again, so both are released even
            // when open or read threw; errors from these closes are ignored.
            try {
                cacheDataSource.close();
            } catch (Exception ignored) {
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return isSuccess;
    }

    public static CacheDataSource buildCacheDataSource(Context context) {
        // 10 * 1024 * 1024 = 10485760 bytes, used as the cache sink's size limit.
        long maxFileSize = 10 * 1024 * 1024;
        DataSource.Factory factory = new CacheDataSourceFactory(context, maxFileSize,
                null);
        CacheDataSource dataSource = (CacheDataSource) factory.createDataSource();
        return dataSource;
    }

    public static ProgressiveMediaSource.Factory getCacheFactory(Context context) {
        // Built only once, so the context from the first call is the one kept; later contexts are
        // ignored.
        if (cacheFactory == null) {
            DataSource.Factory dataSourceFactory = new CacheDataSourceFactory(context, 10 * 1024 * 1024, null);
            cacheFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }
        return cacheFactory;
    }

    public static ProgressiveMediaSource.Factory getHttpFactory(Context context) {
        // Cached the same way as getCacheFactory; this factory uses no cache and serves file URIs
        // and direct streams.
        if (httpFactory == null) {
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
            httpFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }
        return httpFactory;
    }

    public static SimpleCache getSimpleCache() {
        // Built lazily in the "video" folder of the app cache dir, with 220 * 1024 * 1024 =
        // 230686720 bytes passed to LeastRecentlyUsedCacheEvictor.
        if (simpleCache == null) {
            // Takes the application context from CallMasterApp, so the method needs no Context
            // argument; that app instance must exist before the first call.
            Context ctx = CallMasterApp.getInstance().getApplicationContext();
            File dir = new File(ctx.getCacheDir(), "video");
            LeastRecentlyUsedCacheEvictor le = new LeastRecentlyUsedCacheEvictor(220 * 1024 * 1024);
            simpleCache = new SimpleCache(dir, le);
        }
        return simpleCache;
    }

    /**
     * Tells the caller through fromCache whether playback is expected to come from local data;
     * every branch sets it before building the source.
     */
    public static MediaSource getThemeVideoSource(Context context, LorbeRex activeTheme, MutableBoolean fromCache) {
        MediaSource mediaSource = null;
        ThemeManager tm = ThemeManager.getInstance();
        // The existence of this file decides whether the second branch is taken.
        File videoFile = tm.getVideoFile(context, activeTheme);
        if (activeTheme.isDefaulTheme()) {
            // Always stream default themes
            fromCache.value = true;
            MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(activeTheme.getLorbeRexVideo())).build();
            ProgressiveMediaSource.Factory httpFactory = VideoCache.getHttpFactory(context);
            mediaSource = httpFactory.createMediaSource(mediaItem);
        } else if (videoFile.exists()) {
            fromCache.value = true;
            MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.fromFile(videoFile)).build();
            ProgressiveMediaSource.Factory httpFactory = VideoCache.getHttpFactory(context);
            mediaSource = httpFactory.createMediaSource(mediaItem);
        } else {
            // Checks whether the first 10 KB of the video are already cached
            fromCache.value = VideoCache.getSimpleCache().isCached(activeTheme.getLorbeRexVideo(), 0, 10240);
            MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(activeTheme.getLorbeRexVideo())).build();
            // Playback through the cache factory fills the cache as the video is read, so a later
            // call can find these bytes cached.
            ProgressiveMediaSource.Factory cacheFactory = VideoCache.getCacheFactory(context);
            mediaSource = cacheFactory.createMediaSource(mediaItem);
        }
        return mediaSource;

    }


}
