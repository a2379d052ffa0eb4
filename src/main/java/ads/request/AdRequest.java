/*
 * Holds one ad request for a zone, from running the waterfall to reporting what happens to the ad
 * it loads. startWaterfall stamps the zone and banner size onto each profile and starts a fresh
 * Waterfall, which supplies the loader used by getAdLoader, trackEvent and loadAd. loadAd takes
 * that loader's display, counts a show, and wires visibility, overlay and ad callbacks that all go
 * through trackEvent. trackEvent records each event's first occurrence in eventFlags and forwards
 * a details map to adRequestListener. isValid combines one hour of freshness from loadTimeMillis
 * with the MAX_COUNT cap on shows.
 */
package ads.request;

import app.overlay.AdClickOverlay;
import app.overlay.AdEventCallback;
import app.overlay.VisibilityTracker;

import ads.events.AdRequestState;
import ads.events.Waterfall;
import ads.events.WaterfallState;

import listeners.AdEventListener;

import base.AdLoader;
import display.AdDisplay;

import android.content.Context;
import android.text.format.DateUtils;

import com.calldorado.ads.adsapi.AdsAPI;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.BannerSize;

import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.collections.MapsKt;

import logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A request for ads in a zone: it runs the waterfall over the given ad profiles and tracks
 * the events of the loaded ad.
 */
public final class AdRequest {

  /**
   * Compared in equals and hashCode; loadAd installs its own listener on the loader rather than
   * this one.
   */
  public AdEventListener adListenerObj;

  public final BannerSize bannerSize;

  public final Context context;

  /**
   * Filled from isBackFillRequest; in this class it is read only by equals, hashCode and toString.
   */
  public boolean allowCache;

  public String externalId;

  /**
   * Copied onto every profile in startWaterfall and sent as "zone" with every tracked event.
   */
  public final String zone;
  public AdsAPI.AdRequestListener adRequestListener;
  /**
   * Set to NOT_STARTED in the constructor; getWaterfallStatus reads the state from the Waterfall
   * object, not from this field.
   */
  public AdRequestState waterfallState;
  public Waterfall waterfall;
  public String errorMessage;

  public AdRequestInitStatus initStatus;
  /**
   * Already set at construction, so startLoadTimer changes it only after it has been reset to 0.
   */
  public long loadTimeMillis;
  /**
   * Holds one entry per known event name; trackEvent sets an entry to true on the event's first
   * occurrence, and that is how it computes is_first.
   */
  public HashMap<String, Boolean> eventFlags;
  /**
   * Grows by one each time loadAd returns a display; isValid compares it with MAX_COUNT.
   */
  public int showCount;

  public final String getZone() {
    return zone;
  }

  /**
   * Time of the first "clicked" event only; later clicks leave it unchanged.
   */
  public long lastClickTime;


  public static final Companion companion = new Companion(null);

  /**
   * Kotlin companion object.
   */
  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Instantiates a new Ad request.
   *  @param context             the context
   * @param zoneStr             the zone str
   * @param adListenerObj       the ad listener obj
   * @param bannerSize          the banner size
   * @param isBackFillRequest   the allow-cache flag
   * @param externalIdStr       the external id str
   * @param adRequestListener   the ad request listener instance
   */
  public AdRequest(Context context, String zoneStr, AdEventListener adListenerObj, BannerSize bannerSize,
      boolean isBackFillRequest, String externalIdStr, AdsAPI.AdRequestListener adRequestListener) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(zoneStr, "zoneStr");
    Intrinsics.checkNotNullParameter(externalIdStr, "externalIdStr");
    Intrinsics.checkNotNullParameter(adRequestListener, "adRequestListener");
    this.context = context;
    this.zone = zoneStr;
    this.adListenerObj = adListenerObj;
    this.bannerSize = bannerSize;
    this.allowCache = isBackFillRequest;
    this.externalId = externalIdStr;
    this.adRequestListener = adRequestListener;

    // A placeholder waterfall lets the getters work before requestAds; startWaterfall replaces it.
    this.waterfall = new Waterfall(context);
    this.waterfallState = AdRequestState.NOT_STARTED;
    this.errorMessage = "";
    // The clock starts at construction, so the request counts as fresh for an hour from creation
    // even before an ad loads.
    this.loadTimeMillis = System.currentTimeMillis();
    this.initStatus = AdRequestInitStatus.UN_INITIALIZED;
    // Keys are lowercase because trackEvent lowercases event names before looking them up.
    this.eventFlags = MapsKt.hashMapOf(
        TuplesKt.to("displayed", false),
        TuplesKt.to("viewed", false),
        TuplesKt.to("loaded", false),
        TuplesKt.to("closed", false),
        TuplesKt.to("impression", false),
        TuplesKt.to("error", false),
        TuplesKt.to("clicked", false),
        TuplesKt.to("clickedreturned", false),
        TuplesKt.to("paused", false),
        TuplesKt.to("resumed", false),
        TuplesKt.to("overlay_clicked", false));

  }

  /**
   * Constructor applying the default values for the arguments whose bits are set in the mask.
   */
  public AdRequest(Context context, String zoneStr, AdEventListener adListenerObj, BannerSize bannerSize,
      boolean isBackFillRequest, String externalIdStr, AdsAPI.AdRequestListener adRequestListener,
      int i, DefaultConstructorMarker defaultConstructorMarker) {
    // Each set mask bit replaces one argument with a default. For example, i = 40 (8 | 32) gives
    // bannerSize MEDIUM_RECTANGLE and externalId "", with the other arguments kept. Context and
    // adRequestListener have no default bit.
    this(context, (i & 2) != 0 ? "" : zoneStr, (i & 4) != 0 ? null : adListenerObj,
        (i & 8) != 0 ? BannerSize.MEDIUM_RECTANGLE : bannerSize, (i & 16) != 0 ? false
            : isBackFillRequest, (i & 32) != 0 ? "" : externalIdStr, adRequestListener);
  }

  /**
   * @param adRequestListener
   */
  public final void setAdRequestListener(AdsAPI.AdRequestListener adRequestListener) {
    Intrinsics.checkNotNullParameter(adRequestListener, "<set-?>");
    this.adRequestListener = adRequestListener;
  }

  /**
   * Sets the load time to now if it is not set yet.
   *
   * @return true unless setting the time failed
   */
  public final boolean startLoadTimer() {
    try {
      // Zero means unset; an existing time is kept so that repeated calls do not extend freshness.
      if (this.loadTimeMillis == 0L) {
        this.loadTimeMillis = System.currentTimeMillis();
      }
    } catch (Exception exception) {
      return false;
    }
    return true;
  }

  /**
   * Starts the waterfall for the given ad profiles.
   */
  public final void requestAds(List<AdProfileModel> list) {
    // "profilesList" is the name reported in the exception when the list is null.
    Intrinsics.checkNotNullParameter(list, "profilesList");
    startWaterfall(list);
  }

  /**
   * Tags each profile with this request's zone and banner size and starts a new waterfall over them.
   */
  public final void startWaterfall(List<AdProfileModel> arrayListOf) {
    try {
      // Profiles are changed in place, overwriting their zone and banner size name, which is null
      // when this request has no size.
      for (AdProfileModel model : arrayListOf) {
        model.setZone(zone);
        BannerSize bannerSize = this.bannerSize;
        model.setBannerSize(bannerSize != null ? bannerSize.name() : null);
      }
      // Each call discards the previous waterfall and its loader, so getAdLoader and trackEvent
      // refer only to the latest run.
      this.waterfall = new Waterfall(context);
      this.waterfall.start(arrayListOf,this);
    } catch (Exception e) {
      Logger.log("7.0_AdRequest", "startWaterfall Exception " + e.getMessage());
      // The error state goes to whichever waterfall the field holds at that point, which is still
      // the old one if building the new one threw. The listener then receives a map with the
      // single key "message".
      this.waterfall.setMessage("AdRequest startWaterfall Exception " + e.getMessage());
      this.waterfall.setWaterfallState(WaterfallState.ERROR);
      this.adRequestListener.onWaterfallError(this, MapsKt.hashMapOf(
          TuplesKt.to("message", "AdRequest startWaterfall Exception " + e.getMessage())));

    }
  }

  /**
   * @return int
   */
  public final int getShowCount() {
    return showCount;
  }

  /**
   * @return whether the request may still be used: fresh, and shown fewer than MAX_COUNT times
   */
  public final boolean isValid() {
    // For example, an ad loaded 30 minutes ago with showCount 7 is valid; the next loadAd makes
    // showCount 8 and the request invalid.
    return isFresh() && showCount < MAX_COUNT;
  }

  /**
   * @return 1 while the waterfall holds a loaded ad, else 0
   */
  public final int getAvailableAdCount() {
    // Returns only 0 or 1.
    return getWaterfall().isSuccessful() ? 1 : 0;
  }

  /**
   * It will load the ad into the view.
   *
   * @return the ad display
   */
  public final AdDisplay loadAd() {
    try {
      AdDisplay adDisplay = null;
      // Without a loader, adDisplay stays null, no show is counted, and the method returns null.
      AdLoader adLoader = getAdLoader();

      if (adLoader != null) {
        adDisplay = adLoader.getAdDisplay();
      }

      // Visibility callbacks all go through trackEvent; "viewed" passes the viewed time as its
      // message, while the others pass an empty message.
      AdEventCallback eventCallback = new AdEventCallback() {
        @Override
        public void onDisplayed() {
          try {
            trackEvent$default(AdRequest.this, "displayed", null, 2, null);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        @Override
        public void onViewed(long viewedTime) {
          try {
            AdRequest.this.trackEvent("viewed",String.valueOf(viewedTime));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        @Override
        public void onResumed() {
          try {
            trackEvent$default(AdRequest.this,"resumed", null, 2, null);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };

      if (adDisplay != null) {
        // The show is counted before anything is wired, so every loadAd call that finds a display
        // counts, even for the same display.
        incrementShowCount();
        adDisplay.setVisibilityTracker(new VisibilityTracker(eventCallback));
        AdClickOverlay clickOverlay = null;
        AdLoader adLoader2 = getAdLoader();
        if (adLoader2 != null) {
          // With no loader, the display receives a null overlay.
          clickOverlay = new AdClickOverlay(adLoader2, new Function0<Unit>() {
            @Override
            public Unit invoke() {
              trackEvent$default(AdRequest.this, "overlay_clicked",null, 2, null);
              return Unit.INSTANCE;
            }
          });
        }
        adDisplay.setClickOverlay(clickOverlay);

        AdLoader adLoader3 = getAdLoader();
        if (adLoader3 != null) {
          // Each callback calls super first and then tracks the event; exceptions from tracking
          // are printed rather than passed on.
          adLoader3.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdImpression() {
              super.onAdImpression();
              try {
                trackEvent$default(AdRequest.this, "impression",null, 2, null);

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onAdClosed() {
              super.onAdClosed();
              try {
                trackEvent$default(AdRequest.this, "closed",null, 2, null);

              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }

            @Override
            public void onAdClicked(AdLoader adLoader) {
              Intrinsics.checkNotNullParameter(adLoader,
                  "adLoader");
              super.onAdClicked(adLoader);
              try {
                trackEvent$default(AdRequest.this,"clicked",null, 2, null);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          });
        }
      }
      return adDisplay;
    } catch (Exception e) {
      // Any exception during wiring makes the method return null.
      e.printStackTrace();
    }
    return null;
  }

  public final void incrementShowCount() {
    this.showCount++;
  }

  /**
   * @return whether the load time is set and less than an hour ago
   */
  public final boolean isFresh() {
    boolean fresh = false;
    try {
      // For example, loaded at T: at T+59 minutes the request is fresh, but at T+60 minutes it is
      // not, because the comparison is strict.
      if (this.loadTimeMillis != 0L && System.currentTimeMillis() - this.loadTimeMillis < DateUtils.HOUR_IN_MILLIS) {
        fresh = true;
      }
    } catch (Exception ignored) {
    }
    return fresh;
  }

  /**
   * Tracks an event, using an empty message when bit 2 of the mask is set.
   */
  public static /* synthetic */ void trackEvent$default(AdRequest adRequest, String event, String message, int mask, Object obj) {
    // For example, trackEvent$default(r, "displayed", null, 2, null) calls trackEvent("displayed",
    // "").
    adRequest.trackEvent(event, (mask & 2) != 0 ? "" : message);
  }

  /**
   * @param stringStr  the event name
   * @param messageStr the event message
   */
  public final void trackEvent(String stringStr, String messageStr) {
    Intrinsics.checkNotNullParameter(stringStr, "stringStr");
    Intrinsics.checkNotNullParameter(messageStr, "messageStr");
    try {
      Locale locale = Locale.getDefault();
      Intrinsics.checkNotNullExpressionValue(locale,
          "getDefault()");
      // Event names are lowercased with the default locale, so "Clicked" and "clicked" share one
      // flag.
      String eventKey = stringStr.toLowerCase(locale);
      Intrinsics.checkNotNullExpressionValue(eventKey,
          "this as java.lang.String).toLowerCase(locale)");
      boolean isFirst = false;
      // isFirst is true only for a known name whose flag was still false; the flag is then set, so
      // the second call gets false. Unknown names are never first.
      if (eventFlags.containsKey(eventKey)) {
        isFirst = Intrinsics.areEqual(eventFlags.get(eventKey), false);
        eventFlags.put(eventKey,true);
      }

      AdLoader adLoader = getAdLoader();
      // A missing loader, key or provider becomes "", so the details map holds no null values.
      String adKey = adLoader != null ? adLoader.getAdKey() : null;
      if (adKey == null) {
        adKey = "";
      }
      String provider = adLoader != null ? adLoader.getProvider() : null;
      if (provider == null) {
        provider = "";
      }

      // The "name" value prefixes the lowercased event, e.g. "cdo_ad_clicked".
      HashMap<String, String> details = MapsKt.hashMapOf(
          TuplesKt.to("zone", zone),
          TuplesKt.to("waterfall_id",getWaterfallId()),
          TuplesKt.to("waterfall_index",String.valueOf(this.waterfall.getIndex())),
          TuplesKt.to("message", messageStr),
          TuplesKt.to("ad_key", adKey),
          TuplesKt.to("provider", provider),
          TuplesKt.to("is_first", String.valueOf(isFirst)),
          TuplesKt.to("name", "cdo_ad_"+eventKey));

      // Events with no case here, such as "paused", "resumed" and "clickedreturned", or unknown
      // names, update their flag but are not forwarded.
      switch (eventKey) {
        case "impression":
          this.adRequestListener.onAdImpression(this, details);
          return;
        case "error":
          this.adRequestListener.onAdDisplayError(this, details);
          return;
        case "loaded":
          this.adRequestListener.onAdLoaded(this, details);
          return;
        case "clicked":
          // Only the first click stamps lastClickTime.
          if (isFirst) {
            this.lastClickTime = System.currentTimeMillis();
          }
          this.adRequestListener.onAdClicked(this, details);
          break;
        case "closed":
          this.adRequestListener.onAdClosed(this, details);
          return;
        case "displayed":
          this.adRequestListener.onAdDisplayed(this, details);
          return;
        case "viewed":
          this.adRequestListener.onAdViewed(this, details);
          return;
        case "overlay_clicked":
          this.adRequestListener.onAdOverlayClicked(this, details);
          return;
        default:
          return;
      }
    } catch (Exception exception) {
      // Exceptions thrown by listener callbacks are printed and swallowed.
      exception.printStackTrace();
      return;
    }
  }

  /**
   * Limits how many shows isValid allows.
   */
  public static final int MAX_COUNT = 8;

  /**
   * Returns the state of the waterfall.
   *
   * @return the waterfall status
   */
  public final WaterfallState getWaterfallStatus() {
    WaterfallState state;
    try {
      state = getWaterfall().getWaterfallState();
    } catch (Exception e) {
      // Falls back to NOT_STARTED when the waterfall throws.
      state = WaterfallState.NOT_STARTED;
    }
    return state;
  }

  /**
   * @return AdRequestInitStatus
   */
  public final AdRequestInitStatus getStatus() {
    return this.initStatus;
  }

  /**
   * @param adRequestInitStatus
   */
  public final void setStatus(AdRequestInitStatus adRequestInitStatus) {
    Intrinsics.checkNotNullParameter(adRequestInitStatus, "adRequestInitStatus");
    this.initStatus = adRequestInitStatus;
  }

  /**
   * @return AdRequestListener
   */
  public final AdsAPI.AdRequestListener getAdRequestListener() {
    return this.adRequestListener;
  }

  /**
   * @return Waterfall
   */
  public final Waterfall getWaterfall() {
    return this.waterfall;
  }

  /**
   * @return AdLoader
   */
  public final AdLoader getAdLoader() {
    return getWaterfall().getAdLoader();
  }

  /**
   * @return String
   */
  public final String getWaterfallId() {
    String waterfallId;
    try {
      waterfallId = getWaterfall().getWaterfallId();
    } catch (Exception e) {
      // Falls back to "" when the waterfall throws.
      waterfallId = "";
    }
    return waterfallId;
  }

  /**
   * @param obj
   * @return boolean
   */
  @Override
  public boolean equals(Object obj) {
    // Only the seven constructor inputs are compared. The waterfall, show count, flags, status and
    // times are ignored, so two requests built from the same arguments are equal whatever their
    // progress.
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AdRequest)) {
      return false;
    }

    AdRequest adRequest = (AdRequest) obj;
    if (!Intrinsics.areEqual(this.context, adRequest.context)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.zone, adRequest.zone)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.adListenerObj, adRequest.adListenerObj)) {
      return false;
    }
    if (this.bannerSize != adRequest.bannerSize) {
      return false;
    }
    if (this.allowCache != adRequest.allowCache) {
      return false;
    }
    if (!Intrinsics.areEqual(this.externalId, adRequest.externalId)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.adRequestListener, adRequest.adRequestListener)) {
      return false;
    }
    return true;
  }

  /**
   * @return int
   */
  @Override
  public int hashCode() {
    // Hashes the same seven fields as equals, with multiplier 31; a null adListenerObj or
    // bannerSize adds 0, and allowCache adds 1 or 0.
    int result = context.hashCode();
    result = result * 31 + zone.hashCode();
    result = result * 31;
    AdEventListener adListener = this.adListenerObj;

    result += adListener == null ? 0 : adListener.hashCode();
    result *= 31;
    BannerSize bannerSize = this.bannerSize;

    result += bannerSize != null ? bannerSize.hashCode() : 0;
    result *= 31;
    boolean cache = this.allowCache;
    int i = 0;
    if (cache) {
      i = 1;
    }
    result = (result + i) * 31;
    result += this.externalId.hashCode();
    result *= 31;
    result += this.adRequestListener.hashCode();
    return result;
  }

  /**
   * @return String
   */
  @Override
  public String toString() {
    // Lists the same seven fields that equals compares.
    return "AdRequest(context=" + context
        + ", zoneStr=" + zone
        + ", adListenerObj=" + adListenerObj
        + ", bannerSizeEnum=" + bannerSize
        + ", allowCache=" + allowCache
        + ", externalIdStr=" + externalId
        + ", adRequestListener=" + adRequestListener
        + ")";
  }

}
