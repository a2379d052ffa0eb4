package base;

import android.content.Context;
import android.view.ViewGroup;

import com.calldorado.base.models.AdProfileModel;

import display.AdDisplay;
import listener.AdLoaderListener;
import listeners.AdEventListener;

/**
 * Base of the ad network loaders: one loader loads one ad for one profile and reports to the
 * waterfall through its AdLoaderListener. The short forms (context(), adProfileModel(), tag() …)
 * are other names of the getters, as the loaders call them.
 */
public abstract class AdLoader {
    private final Context context;
    private final AdLoaderListener loaderListener;
    private final AdProfileModel adProfileModel;
    private AdEventListener adListener;
    private AdDisplay adDisplay;

    public AdLoader(Context context, AdLoaderListener loaderListener, AdProfileModel adProfileModel) {
        this.context = context;
        this.loaderListener = loaderListener;
        this.adProfileModel = adProfileModel;
    }

    public abstract void loadAd();

    public abstract void destroy();

    public abstract boolean isDestroyed();

    /** The view holding the loaded ad; null for full-screen formats. */
    public ViewGroup getAdView() {
        return null;
    }

    public boolean isExpanded() {
        return false;
    }

    public boolean isRefreshable() {
        return false;
    }

    /** Shows a full-screen ad; false when this format has nothing to show. */
    public boolean showAd() {
        return false;
    }

    /** Called by the waterfall when this loader did not answer in time. */
    public void onTimeout() {
    }

    public String getLogTag() {
        return "7.0_" + getClass().getSimpleName();
    }

    public final String tag() {
        return getLogTag();
    }

    public final Context getContext() {
        return context;
    }

    public final Context context() {
        return context;
    }

    public final AdLoaderListener getLoaderListener() {
        return loaderListener;
    }

    public final AdLoaderListener loaderListener() {
        return loaderListener;
    }

    public final AdProfileModel getAdProfileModel() {
        return adProfileModel;
    }

    public final AdProfileModel adProfileModel() {
        return adProfileModel;
    }

    public final AdProfileModel getProfileModel() {
        return adProfileModel;
    }

    public final AdProfileModel getProfile() {
        return adProfileModel;
    }

    public final AdEventListener getAdListener() {
        return adListener;
    }

    public final AdEventListener adListener() {
        return adListener;
    }

    public final AdEventListener eventListener() {
        return adListener;
    }

    public final void setAdEventListener(AdEventListener adEventListener) {
        this.adListener = adEventListener;
    }

    /** The profile's ad unit. */
    public final String getAdKey() {
        return adProfileModel.getAdUnit();
    }

    /** The profile's provider name, e.g. "dfp". */
    public final String getProvider() {
        return adProfileModel.getProvider();
    }

    public final String getProviderName() {
        return adProfileModel.getProvider();
    }

    /** The one display of this loader's ad. */
    public final synchronized AdDisplay getAdDisplay() {
        if (adDisplay == null) {
            adDisplay = new AdDisplay(this);
        }
        return adDisplay;
    }
}
