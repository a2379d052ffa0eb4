/*
 * Creates ExoPlayer data sources that read through the app-wide SimpleCache held by VideoCache. A
 * cache miss goes to a DefaultDataSource upstream, cached data is read with a FileDataSource, and
 * downloaded bytes are written back by a CacheDataSink.
 */
package app.lorberex;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

public class CacheDataSourceFactory implements DataSource.Factory {

    public final DefaultDataSource.Factory upstreamFactory;
    public final long maxCacheBytes;
    private final CacheDataSource.EventListener listener;


    public CacheDataSourceFactory(
            Context context,
            long maxCacheFileBytes,
           CacheDataSource.EventListener listener) {

        maxCacheBytes = maxCacheFileBytes;
        this.listener = listener;

        upstreamFactory = new DefaultDataSource.Factory(context);
    }

    @Override
    public DataSource createDataSource() {
        // maxCacheBytes is handed to CacheDataSink as its fragment size, so each cached fragment
        // file is capped at that size; VideoCache passes 10 MB.
        return new CacheDataSource(VideoCache.getSimpleCache(), upstreamFactory.createDataSource(), new FileDataSource(),
                new CacheDataSink(VideoCache.getSimpleCache(), maxCacheBytes), 3, listener);
    }
}
