package app.lorberex;

import android.content.Context;

import dd.t_2;
import dd.y_2;

public class CacheDataSourceFactory implements dd.l_2.a_2 {

    public final t_2.a_2 upstreamFactory;
    public final long maxCacheBytes;


    public CacheDataSourceFactory(
            Context context,
            long maxCacheFileBytes,
           ed.c_2.a_2 listener) {

        maxCacheBytes = maxCacheFileBytes;

        upstreamFactory = new t_2.a_2(context);
    }

    /**
     * Each call builds a new source, but every source shares the one cache from
     * VideoCache.getSimpleCache().
     */
    @Override
    public dd.l_2 a() {
        return new ed.c_2(VideoCache.getSimpleCache(), upstreamFactory.a(), new y_2(),
                new ed.b_2(VideoCache.getSimpleCache(), maxCacheBytes), 3, null);
    }
}
