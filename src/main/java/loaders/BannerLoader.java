package loaders;

import android.content.Context;

import base.AdLoader;
import com.calldorado.base.models.AdProfileModel;

import listener.AdLoaderListener;

/**
 * A banner loader that requests nothing by itself: loadAd starts no request and no answer
 * follows, so the waterfall's timer decides. Subclasses say whether the banner shows.
 */
public abstract class BannerLoader extends AdLoader {
    private boolean destroyed = false;

    public BannerLoader(Context context, AdProfileModel adProfileModel, AdLoaderListener listener) {
        super(context, listener, adProfileModel);
    }

    public abstract boolean isAdShowing();

    public abstract boolean isPaused();

    public abstract void refresh();

    public abstract void release();

    @Override
    public void loadAd() {
        destroyed = false;
    }

    @Override
    public void destroy() {
        destroyed = true;
        release();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
}
