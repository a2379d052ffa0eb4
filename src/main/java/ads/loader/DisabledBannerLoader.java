/*
 * Banner loader that never loads or shows anything: it reports not showing and not paused, and
 * refresh and release do nothing, so it can fill a loader slot when no ad should appear.
 */
package ads.loader;

import android.content.Context;

import loaders.BannerLoader;

import com.calldorado.base.models.AdProfileModel;

import listener.AdLoaderListener;

import kotlin.jvm.internal.Intrinsics;

public final class DisabledBannerLoader extends BannerLoader {
    /**
     * Arguments go to BannerLoader before the null checks, so a null reaches the superclass
     * constructor first.
     */
    public DisabledBannerLoader(Context context, AdProfileModel adProfileModel, AdLoaderListener listener) {
        super(context, adProfileModel, listener);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public boolean isAdShowing() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void release() {

    }
}
