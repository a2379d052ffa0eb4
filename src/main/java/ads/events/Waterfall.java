/*
 * Runs an ordered list of ad profiles as a waterfall, trying one profile at a time until one
 * delivers an ad or none are left. start stores the profiles and request, sets index 0 and calls
 * executeAdLoading, which builds a loader for the current profile, marks the ad request REQUESTED,
 * arms a timeout and asks the loader to load. Loader callbacks and the timeout task then decide
 * the outcome: success ends the waterfall as SUCCESS, while failure, timeout or a missing loader
 * advance the index and load again, ending as FAILED after the last profile. Every state change
 * goes through setWaterfallState or setAdRequestState, which report it to the request's listener
 * with a map of ids, timings, provider and message. pause, resume and stop change state from
 * outside, and the callbacks and timer lock on the waterfall around their check-and-set of the ad
 * request state.
 */
package ads.events;

import kotlin.text.StringsKt;

import android.content.Context;

import applovin.AppLovinNativeBiddingLoader;

import listener.AdLoaderListener;

import base.AdLoader;

import com.calldorado.ads.adsapi.AdsAPI;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.AdProvider;
import com.calldorado.base.models.CalldoradoAdsError;

import logging.Logger;

import kotlin.Pair;
import kotlin.TuplesKt;

import ads.request.AdLoaderFactory;
import ads.request.AdRequest;

import kotlin.collections.MapsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Waterfall {

    public static final Companion Companion = new Companion(null);
    public static final int MAX_SIZE = 8;
    /**
     * Set by start only when the profile list is non-empty. Zero means the waterfall never
     * started, and then both waterfall time getters return 0.
     */
    public long waterfallStartTime;
    /**
     * Stamped by setWaterfallState the first time the state becomes a finished one. A later
     * finished state keeps the first value, so the totals measure up to the first end.
     */
    public long waterfallEndTime;
    /**
     * Set by pause and cleared by resume after its span has been added to pausedTime. Zero means
     * no pause is open.
     */
    public long pauseStartTime;
    /**
     * Sum of all completed pause spans, subtracted by getWaterfallTimeRunning.
     */
    public long pausedTime;
    /**
     * Reset by resetAdState and set again just before each loadAd, so it belongs to the current
     * attempt only.
     */
    public long adStartTime;
    /**
     * Set by the success and failure callbacks of the current loader. Zero means the attempt is
     * still open, so getAdTimeTotal measures up to now.
     */
    public long adEndTime;
    /**
     * Given by start. Its listener receives every report and its zone goes into each map. A report
     * that reaches a listener call while this is null throws, and the tracking methods catch and
     * print that exception.
     */
    public AdRequest adRequest;
    /**
     * Profiles in waterfall order; index points into this list. Any read before start throws an
     * UninitializedPropertyAccessException, which every reader here catches.
     */
    public List<AdProfileModel> profileModels;
    /**
     * Profile at the current index, refreshed by each executeAdLoading and used for its log lines.
     */
    public AdProfileModel profileModel;
    /**
     * Loader for the current attempt, replaced on every call to executeAdLoading. It stays null
     * when the factory has no loader for the profile.
     */
    public AdLoader adLoader;
    /**
     * Task armed for the current attempt. It is null until the first attempt arms one, so
     * getTimeoutTask throws until then.
     */
    public TimerTask timeoutTask;
    /**
     * Last revenue from onRevenue, sent with the revenue report.
     */
    public double revenue;
    /**
     * Last amount from onReward, sent with the reward report.
     */
    public int reward;
    /**
     * Last init time from onProviderInitialized, sent as init_time.
     */
    public long providerInitTime;
    public final Context context;
    /**
     * Random UUID fixed per instance and sent in every report, so all events of one waterfall
     * share it.
     */
    public String waterfallId;

    /**
     * Lifecycle of the whole waterfall. STARTED and RESUMED count as running; ERROR, SUCCESS,
     * FAILED and CANCELLED count as finished.
     */
    public WaterfallState waterfallState;

    /**
     * State of the current attempt. REQUESTED is the only state in which the success, failure and
     * timeout paths act; any other state makes them only report.
     */
    public AdRequestState adRequestState;

    /**
     * Stays -1 until start calls setIndex(0).
     */
    public int index;
    /**
     * Free text sent as waterfall_message. Callers set it just before a state change so it travels
     * with that change's report.
     */
    public String message;

    // Whether each waterfall / ad event has already been reported once
    public HashMap<String, Boolean> waterfallEvents = MapsKt.hashMapOf(TuplesKt.to("started", Boolean.FALSE), TuplesKt.to("failed", Boolean.FALSE), TuplesKt.to("success", Boolean.FALSE), TuplesKt.to("cancelled", Boolean.FALSE), TuplesKt.to("paused", Boolean.FALSE), TuplesKt.to("resumed", Boolean.FALSE), TuplesKt.to("error", Boolean.FALSE), TuplesKt.to("cached", Boolean.FALSE));
    /**
     * Unlike waterfallEvents, resetAdState replaces this map with all-false values, so is_first is
     * per attempt for ad events and per waterfall for waterfall events. Names missing from the
     * map, such as reward and provider_initialized, always report is_first false.
     */
    public HashMap<String, Boolean> adEvents = MapsKt.hashMapOf(TuplesKt.to("error", Boolean.FALSE), TuplesKt.to("requested", Boolean.FALSE), TuplesKt.to("success", Boolean.FALSE), TuplesKt.to("failed", Boolean.FALSE), TuplesKt.to("timeout", Boolean.FALSE), TuplesKt.to("cancelled", Boolean.FALSE), TuplesKt.to("revenue", Boolean.FALSE));

    /**
     * The context is kept only to hand to the loader factory. Both states start at NOT_STARTED,
     * the index at -1 and the message empty.
     */
    public Waterfall(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        String string = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(string, "randomUUID().toString()");
        this.waterfallId = string;
        this.waterfallState = WaterfallState.NOT_STARTED;
        this.adRequestState = AdRequestState.NOT_STARTED;
        this.index = -1;
        this.message = "";
    }

    /**
     * Acts only while running. An in-flight request is marked CANCELLED, so a loader callback that
     * arrives later fails its REQUESTED check and only reports. The timeout stays armed, but when
     * it fires it sees the non-REQUESTED state and only logs. resume later reloads the same index.
     */
    public final void pause() {
        try {
            if (isRunning()) {
                this.pauseStartTime = System.currentTimeMillis();
                setWaterfallState(WaterfallState.PAUSED);
                if (getAdRequestState() == AdRequestState.REQUESTED) {
                    setAdRequestState(AdRequestState.CANCELLED);
                }
            }
        } catch (Exception e) {
            // The error is reported as a waterfall event without changing the waterfall state.
            Logger.log("7.0_Waterfall", "pause Exception " + e.getMessage());
            setMessage("7.0_Waterfallpause Exception " + e.getMessage());
            trackWaterfallEvent("error");
        }
    }

    /**
     * Gives the waterfall up for good: no timer fires any more, a request in flight is marked
     * CANCELLED and the waterfall ends as CANCELLED.
     */
    public final void stop() {
        // Cancelling first keeps a pending timeout from advancing to the next profile after the
        // waterfall is given up.
        stopTimeoutTimers();
        if (getAdRequestState() == AdRequestState.REQUESTED) {
            setAdRequestState(AdRequestState.CANCELLED);
        }
        // CANCELLED counts as finished, so this also stamps waterfallEndTime.
        setWaterfallState(WaterfallState.CANCELLED);
    }

    /**
     * Reports one ad event. The name is lowercased with the default locale, marked as reported in
     * adEvents, wrapped in an 11-entry map and passed to the matching listener method. For
     * example, setAdRequestState(TIMEOUT) arrives as "timeout", is sent as "cdo_ad_timeout" and
     * calls onAdTimeout. A name without a case builds the map but calls nothing. Every exception,
     * including a null adRequest, is caught and printed, so reporting never breaks the caller.
     */
    public final void trackAdEvent(String stringStr) {
        Intrinsics.checkNotNullParameter(stringStr, "stringStr");
        try {
            Locale locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
            String str = stringStr.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(str, "this as java.lang.String).toLowerCase(locale)");
            boolean isFirst;
            // is_first is true only when the key exists and was still false. After resetAdState
            // the first "failed" gives true and a second "failed" in the same attempt gives false.
            if (this.adEvents.containsKey(str)) {
                isFirst = Intrinsics.areEqual(this.adEvents.get(str), Boolean.FALSE);
                this.adEvents.put(str, Boolean.TRUE);
            } else {
                isFirst = false;
            }
            // The array size must match the entries filled below: 11 here, and 10 in
            // trackWaterfallEvent, which has no ad_time_total.
            Pair[] pairs = new Pair[11];
            AdRequest request = this.adRequest;
            String provider = "";
            String zone;
            if (request == null || (zone = request.getZone()) == null) {
                zone = "";
            }
            pairs[0] = TuplesKt.to("zone", zone);
            pairs[1] = TuplesKt.to("waterfall_id", getWaterfallId());
            pairs[2] = TuplesKt.to("waterfall_index", String.valueOf(getIndex()));
            pairs[3] = TuplesKt.to("waterfall_message", getMessage());
            pairs[4] = TuplesKt.to("waterfall_time_total", String.valueOf(getWaterfallTimeTotal()));
            pairs[5] = TuplesKt.to("waterfall_time_running", String.valueOf(getWaterfallTimeRunning()));
            pairs[6] = TuplesKt.to("ad_time_total", String.valueOf(getAdTimeTotal()));
            AdLoader adVar2 = getAdLoader();
            String adKey;
            if (adVar2 == null || (adKey = adVar2.getAdKey()) == null) {
                adKey = "";
            }
            pairs[7] = TuplesKt.to("ad_key", adKey);
            AdLoader adVar3 = getAdLoader();
            if (adVar3 != null) {
                String providerName = adVar3.getProviderName();
                if (providerName != null) {
                    provider = providerName;
                }
            }
            pairs[8] = TuplesKt.to("provider", provider);
            pairs[9] = TuplesKt.to("is_first", String.valueOf(isFirst));
            pairs[10] = TuplesKt.to("name", "cdo_ad_" + str);
            HashMap map = MapsKt.hashMapOf(pairs);
            // Most cases pass the shared map unchanged. success adds the media aspect ratio, and
            // reward, revenue and provider_initialized each add the field their callback stored.
            switch (str) {
                case "success": {
                    // Adds media_aspect_ratio only for the loader type and template that
                    // addMediaAspectRatio checks; otherwise the map is unchanged.
                    addMediaAspectRatio(this.adLoader, map);
                    // Throws when start was never given a request; the catch at the end then drops
                    // the report.
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdSuccess(this.adRequest, map);
                    break;
                }
                case "timeout": {
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdTimeout(this.adRequest, map);
                    break;
                }
                case "failed": {
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdFailed(this.adRequest, map);
                    break;
                }
                case "reward": {
                    map.put("reward", String.valueOf(this.reward));
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdReward(this.adRequest, map);
                    break;
                }
                case "error": {
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdError(this.adRequest, map);
                    break;
                }
                case "cancelled": {
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdCancelled(this.adRequest, map);
                    break;
                }
                case "requested": {
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdRequested(this.adRequest, map);
                    break;
                }
                case "revenue": {
                    map.put("revenue", String.valueOf(this.revenue));
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onAdRevenue(this.adRequest, map);
                    break;
                }
                case "provider_initialized": {
                    map.put("init_time", String.valueOf(this.providerInitTime));
                    Intrinsics.checkNotNull(this.adRequest);
                    AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                    Intrinsics.checkNotNull(this.adRequest);
                    listener.onProviderInitialized(this.adRequest, map);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one waterfall event in the same way as trackAdEvent, but with the name prefix
     * cdo_waterfall_ and 10 entries. The flags in waterfallEvents are never reset, so each name is
     * first only once per waterfall. setWaterfallState passes enum names, so STARTED arrives as
     * "started" and calls onWaterfallStarted.
     */
    public final void trackWaterfallEvent(String stringStr) {
        Intrinsics.checkNotNullParameter(stringStr, "stringStr");
        try {
            Locale locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
            String str = stringStr.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(str, "this as java.lang.String).toLowerCase(locale)");
            boolean isFirst;
            if (this.waterfallEvents.containsKey(str)) {
                isFirst = Intrinsics.areEqual(this.waterfallEvents.get(str), Boolean.FALSE);
                this.waterfallEvents.put(str, Boolean.TRUE);
            } else {
                isFirst = false;
            }
            Pair[] pairs = new Pair[10];
            AdRequest request = this.adRequest;
            String provider = "";
            String zone;
            if (request == null || (zone = request.getZone()) == null) {
                zone = "";
            }
            pairs[0] = TuplesKt.to("zone", zone);
            pairs[1] = TuplesKt.to("waterfall_id", getWaterfallId());
            pairs[2] = TuplesKt.to("waterfall_index", String.valueOf(getIndex()));
            pairs[3] = TuplesKt.to("waterfall_message", getMessage());
            pairs[4] = TuplesKt.to("waterfall_time_total", String.valueOf(getWaterfallTimeTotal()));
            pairs[5] = TuplesKt.to("waterfall_time_running", String.valueOf(getWaterfallTimeRunning()));
            AdLoader adVar2 = getAdLoader();
            String adKey;
            if (adVar2 == null || (adKey = adVar2.getAdKey()) == null) {
                adKey = "";
            }
            pairs[6] = TuplesKt.to("ad_key", adKey);
            AdLoader adVar3 = getAdLoader();
            if (adVar3 != null) {
                String providerName = adVar3.getProviderName();
                if (providerName != null) {
                    provider = providerName;
                }
            }
            pairs[7] = TuplesKt.to("provider", provider);
            pairs[8] = TuplesKt.to("is_first", String.valueOf(isFirst));
            pairs[9] = TuplesKt.to("name", "cdo_waterfall_" + str);
            HashMap map = MapsKt.hashMapOf(pairs);
            // The switch matches the hash first, and each case then checks equals so that a
            // different string with the same hash is ignored. "cached" only sets its flag and
            // calls no listener. NOT_STARTED and unknown names fall through to default.
            switch (str.hashCode()) {
                case -1897185151:
                    if (str.equals("started")) {
                        Intrinsics.checkNotNull(this.adRequest);
                        AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                        Intrinsics.checkNotNull(this.adRequest);
                        listener.onWaterfallStarted(this.adRequest, map);
                    }
                    break;
                case -1867169789:
                    if (str.equals("success")) {
                        Intrinsics.checkNotNull(this.adRequest);
                        AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                        Intrinsics.checkNotNull(this.adRequest);
                        listener.onWaterfallSuccess(this.adRequest, map);
                    }
                    break;
                case -1368047326:
                    str.equals("cached");
                    break;
                case -1281977283:
                    if (str.equals("failed")) {
                        Intrinsics.checkNotNull(this.adRequest);
                        AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                        Intrinsics.checkNotNull(this.adRequest);
                        listener.onWaterfallFailed(this.adRequest, map);
                    }
                    break;
                case -995321554:
                    if (str.equals("paused")) {
                        Intrinsics.checkNotNull(this.adRequest);
                        AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                        Intrinsics.checkNotNull(this.adRequest);
                        listener.onWaterfallPaused(this.adRequest, map);
                    }
                    break;
                case 96784904:
                    if (str.equals("error")) {
                        Intrinsics.checkNotNull(this.adRequest);
                        AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                        Intrinsics.checkNotNull(this.adRequest);
                        listener.onWaterfallError(this.adRequest, map);
                    }
                    break;
                case 476588369:
                    if (str.equals("cancelled")) {
                        Intrinsics.checkNotNull(this.adRequest);
                        AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                        Intrinsics.checkNotNull(this.adRequest);
                        listener.onWaterfallCancelled(this.adRequest, map);
                    }
                    break;
                case 1097547223:
                    if (str.equals("resumed")) {
                        Intrinsics.checkNotNull(this.adRequest);
                        AdsAPI.AdRequestListener listener = this.adRequest.getAdRequestListener();
                        Intrinsics.checkNotNull(this.adRequest);
                        listener.onWaterfallResumed(this.adRequest, map);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the field directly, without a report. The following setAdRequestState(NOT_STARTED) in
     * executeAdLoading then sees no change and reports nothing. A fresh adEvents map makes every
     * event of the new attempt first again.
     */
    public final void resetAdState() {
        this.adRequestState = AdRequestState.NOT_STARTED;
        this.adStartTime = System.currentTimeMillis();
        this.adEndTime = 0L;
        this.adEvents = MapsKt.hashMapOf(TuplesKt.to("error", Boolean.FALSE), TuplesKt.to("requested", Boolean.FALSE), TuplesKt.to("success", Boolean.FALSE), TuplesKt.to("failed", Boolean.FALSE), TuplesKt.to("timeout", Boolean.FALSE), TuplesKt.to("cancelled", Boolean.FALSE), TuplesKt.to("revenue", Boolean.FALSE));
    }

    /**
     * Acts only from PAUSED. For example, a pause at 5000 ms resumed at 7000 ms adds 2000 to
     * pausedTime. The waterfall becomes RESUMED, which counts as running, and executeAdLoading
     * restarts the current index from scratch, because pause had cancelled the request in flight.
     */
    public final void resume() {
        try {
            if (getWaterfallState() == WaterfallState.PAUSED) {
                long pauseStart = this.pauseStartTime;
                if (pauseStart > 0) {
                    this.pausedTime += System.currentTimeMillis() - pauseStart;
                }
                this.pauseStartTime = 0L;
                setWaterfallState(WaterfallState.RESUMED);
                executeAdLoading();
            }
        } catch (Exception e) {
            Logger.log("7.0_Waterfall", "resume Exception " + e.getMessage());
            setMessage("7.0_Waterfallresume Exception " + e.getMessage());
            trackWaterfallEvent("error");
        }
    }

    /**
     * Logs every call but reports only on a real change, so setting the same state twice gives one
     * report. The enum name becomes the event name, for example FAILED is reported as "failed".
     */
    public final void setAdRequestState(AdRequestState adloadingStateEnum) {
        Intrinsics.checkNotNullParameter(adloadingStateEnum, "adloadingStateEnum");
        try {
            Logger.log("7.0_Waterfall", adloadingStateEnum.name());
            if (this.adRequestState != adloadingStateEnum) {
                this.adRequestState = adloadingStateEnum;
                trackAdEvent(adloadingStateEnum.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts i only when it is below the list size and leaves index unchanged otherwise. With 3
     * profiles, setIndex(2) returns true and setIndex(3) returns false. It also returns false when
     * profileModels was never set, through the caught exception.
     */
    public final boolean setIndex(int i) {
        try {
            List<AdProfileModel> list = this.profileModels;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelsList");
                throw null;
            }
            if (list.size() > i) {
                this.index = i;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final void setTimeoutTask(TimerTask timerTask) {
        Intrinsics.checkNotNullParameter(timerTask, "<set-?>");
        this.timeoutTask = timerTask;
    }

    public final void setMessage(String messageStr) {
        Intrinsics.checkNotNullParameter(messageStr, "messageStr");
        this.message = messageStr;
    }

    /**
     * Advances only when a next profile exists. With 3 profiles at index 1, 3 > 2 moves to index
     * 2; at index 2, 3 > 3 fails and false tells the caller the waterfall is exhausted.
     */
    public final boolean moveToNextIndex() {
        try {
            List<AdProfileModel> list = this.profileModels;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelsList");
                throw null;
            }
            if (list.size() > getIndex() + 1) {
                setIndex(getIndex() + 1);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * On a real change it stamps the end time before reporting, so the report's time fields
     * already include the final time. For example, SUCCESS sets waterfallEndTime before
     * trackWaterfallEvent reads waterfall_time_total.
     */
    public final void setWaterfallState(WaterfallState waterfallStateEnum) {
        Intrinsics.checkNotNullParameter(waterfallStateEnum, "waterfallStateEnum");
        try {
            Logger.log("7.0_Waterfall", waterfallStateEnum.name());
            if (this.waterfallState != waterfallStateEnum) {
                this.waterfallState = waterfallStateEnum;
                // The zero check keeps the first end time if the state later moves between
                // finished states.
                if (isFinished() && this.waterfallEndTime == 0L) {
                    this.waterfallEndTime = System.currentTimeMillis();
                }
                trackWaterfallEvent(waterfallStateEnum.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point. It does nothing while running or after finishing. From PAUSED it only resumes,
     * and the new list and request are not used. Otherwise it stores both and moves to STARTED at
     * index 0, or to ERROR with a message. Any exception ends the waterfall as ERROR with the
     * exception's message.
     */
    public final void start(List<AdProfileModel> adProfileModelsList, AdRequest adRequest) {
        Intrinsics.checkNotNullParameter(adProfileModelsList, "adProfileModelsList");
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        try {
            if (isRunning()) {
                return;
            }
            if (getWaterfallState() == WaterfallState.PAUSED) {
                resume();
            } else {
                if (isFinished()) {
                    return;
                }
                this.profileModels = adProfileModelsList;
                this.adRequest = adRequest;
                // An empty list ends the waterfall as ERROR before waterfallStartTime is set, so
                // its time totals stay 0.
                if (!(adProfileModelsList.size() > 0)) {
                    setMessage("waterfall has no profiles");
                    setWaterfallState(WaterfallState.ERROR);
                } else {
                    this.waterfallStartTime = System.currentTimeMillis();
                    if (setIndex(0)) {
                        setWaterfallState(WaterfallState.STARTED);
                    } else {
                        setMessage("waterfall index 0 could not be set");
                        setWaterfallState(WaterfallState.ERROR);
                    }
                }
                // Skips loading when the block above ended in ERROR.
                if (isRunning()) {
                    executeAdLoading();
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                setMessage(message);
            }
            setWaterfallState(WaterfallState.ERROR);
        }
    }

    /**
     * Cancels the current attempt's task so it will not run again. Before any attempt has armed a
     * task, the getter throws and this method only logs.
     */
    public final void stopTimeoutTimers() {
        try {
            getTimeoutTask().cancel();
        } catch (Exception e) {
            Logger.log("7.0_Waterfall", "stopTimeoutTimers Exception " + e.getMessage());
        }
    }

    /**
     * Adds media_aspect_ratio only when the loader is the native bidding loader type, its
     * profile's provider equals the provider constant checked here and its template is 3. A blank
     * ratio adds nothing.
     */
    public final void addMediaAspectRatio(AdLoader adLoader, HashMap<String, String> hashMap) {
        if (adLoader != null && Intrinsics.areEqual(adLoader.getProfileModel().getProvider(), AdProvider.applovin.name()) && (adLoader instanceof AppLovinNativeBiddingLoader) && adLoader.getProfileModel().getTemplate() == 3) {
            String ratio = ((AppLovinNativeBiddingLoader) adLoader).getRatio();
            if (StringsKt.isBlank(ratio)) {
                return;
            }
            hashMap.put("media_aspect_ratio", ratio);
        }
    }

    public final void clearMessage() {
        setMessage("");
    }

    /**
     * Runs one attempt for the current index: reset ad state, build a loader, arm the timeout,
     * load. When the factory returns no loader or an exception occurs, it calls itself for the
     * next profile. A chain of profiles failing this way therefore recurses once per profile, at
     * most as deep as the list. Later callbacks and the timeout also call it for the next index.
     */
    public final void executeAdLoading() {
        Logger.log("7.0_Waterfall", "executeAdLoading");
        try {
            // resetAdState already sets NOT_STARTED silently, so this call reports nothing; it
            // only logs.
            resetAdState();
            setAdRequestState(AdRequestState.NOT_STARTED);
            // Covers a stop or another finishing path that happened since this attempt was
            // scheduled. The attempt is marked CANCELLED instead of loading.
            if (isFinished()) {
                Logger.log("7.0_Waterfall", "Waterfall is already finished");
                setAdRequestState(AdRequestState.CANCELLED);
                return;
            }
            List<AdProfileModel> list = this.profileModels;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelsList");
                throw null;
            }
            // An out-of-range index throws here, and the catch below moves on to the next profile.
            AdProfileModel profileModelVar = list.get(getIndex());
            this.profileModel = profileModelVar;
            if (profileModelVar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelObj");
                throw null;
            }
            // Stamps the request time on the profile itself, before the loader is built.
            profileModelVar.setRequestTime(System.currentTimeMillis());
            // The listener is bound to this waterfall, and callbacks may still arrive from loaders
            // of earlier attempts. Each callback therefore checks isCurrentAdLoader and the
            // REQUESTED state before it acts.
            this.adLoader = AdLoaderFactory.companion.createAdLoader(this.context, profileModelVar, new AdLoaderListener() {
                @Override
                public void onRevenue(AdLoader adLoader, double revenue, String placementIdStr) {
                    Intrinsics.checkNotNullParameter(placementIdStr, "placementIdStr");
                    Waterfall.access$setRevenue(Waterfall.this, revenue);
                    Logger.log("7.0_Waterfall", revenue + " from " + placementIdStr);
                    Waterfall.this.setMessage(revenue + " " + placementIdStr);
                    Waterfall.this.trackAdEvent("revenue");
                }

                @Override
                public void onAdLoaderSuccess(AdLoader adLoader, String detailsStr) {
                    Intrinsics.checkNotNullParameter(adLoader, "adLoader");
                    Intrinsics.checkNotNullParameter(detailsStr, "detailsStr");
                    Logger.log("7.0_Waterfall", "onAdLoaderSuccess");
                    Waterfall.this.setMessage(detailsStr);
                    if (!Waterfall.access$isCurrentAdLoader(Waterfall.this, adLoader)) {
                        Waterfall.this.trackAdEvent("success");
                        Logger.log("7.0_Waterfall", "not current ad loader");
                        return;
                    }
                    Waterfall.access$setAdEndTime(Waterfall.this, System.currentTimeMillis());
                    // The lock makes this check-and-set atomic against the timeout task and the
                    // failure path. Whichever moves the state away from REQUESTED first wins, and
                    // the other only reports or logs.
                    synchronized (Waterfall.this) {
                        if (Waterfall.this.getAdRequestState() != AdRequestState.REQUESTED) {
                            Waterfall.this.setMessage("onAdLoaderSuccess but state is not REQUESTED");
                            Waterfall.this.trackAdEvent("success");
                            Logger.log("7.0_Waterfall", "onAdLoaderSuccess but state is not REQUESTED");
                            return;
                        }
                        Waterfall.access$stopTimeoutTimers(Waterfall.this);
                        Waterfall.this.setAdRequestState(AdRequestState.SUCCESS);
                    }
                    // Outside the lock, the waterfall ends as SUCCESS and stamps its end time.
                    Waterfall.this.setWaterfallState(WaterfallState.SUCCESS);
                }

                @Override
                public void onAdLoaderFailed(AdLoader adLoader, CalldoradoAdsError calldoradoAdsError) {
                    Intrinsics.checkNotNullParameter(calldoradoAdsError, "error");
                    Logger.log("7.0_Waterfall", "onAdLoaderFailed");
                    if (!Waterfall.access$isCurrentAdLoader(Waterfall.this, adLoader)) {
                        Waterfall.this.trackAdEvent("failed");
                        Logger.log("7.0_Waterfall", "not current ad loader");
                        return;
                    }
                    Waterfall.access$setAdEndTime(Waterfall.this, System.currentTimeMillis());
                    synchronized (Waterfall.this) {
                        if (Waterfall.this.getAdRequestState() != AdRequestState.REQUESTED) {
                            Waterfall.this.trackAdEvent("failed");
                            return;
                        }
                        Waterfall.access$stopTimeoutTimers(Waterfall.this);
                        String message = calldoradoAdsError.getMessage();
                        if (message != null) {
                            Waterfall.this.setMessage(message);
                        }
                        Waterfall.this.setAdRequestState(AdRequestState.FAILED);
                    }
                    // A stop or pause may land between the locked block and this check. In that
                    // case nothing more is loaded here; resume reloads the current index.
                    if (Waterfall.this.isFinished() || Waterfall.this.isPaused()) {
                        return;
                    }
                    // With 3 profiles, a failure at index 2 finds no next profile and ends the
                    // waterfall as FAILED.
                    if (Waterfall.this.moveToNextIndex()) {
                        Waterfall.access$executeAdLoading(Waterfall.this);
                    } else {
                        Waterfall.this.setWaterfallState(WaterfallState.FAILED);
                    }
                }

                @Override
                public void onProviderInitialized(AdLoader adLoader, String providerStr, long initTime) {
                    Intrinsics.checkNotNullParameter(adLoader, "adLoader");
                    Intrinsics.checkNotNullParameter(providerStr, "providerStr");
                    Logger.log("7.0_Waterfall", providerStr + " initialized in " + initTime);
                    Waterfall.access$setProviderInitTime(Waterfall.this, initTime);
                    Waterfall.this.trackAdEvent("provider_initialized");
                }

                @Override
                public void onReward(AdLoader adLoader, int amount, String labelStr) {
                    Intrinsics.checkNotNullParameter(labelStr, "labelStr");
                    Waterfall.access$setReward(Waterfall.this, amount);
                    Logger.log("7.0_Waterfall", amount + " from " + labelStr);
                    Waterfall.this.setMessage(amount + " " + labelStr);
                    Waterfall.this.trackAdEvent("reward");
                }
            });
            // The factory gave no loader for this profile. The attempt is marked ERROR and the
            // next profile is tried at once, or the waterfall ends as FAILED.
            if (this.adLoader == null) {
                setAdRequestState(AdRequestState.ERROR);
                if (moveToNextIndex()) {
                    executeAdLoading();
                } else {
                    setWaterfallState(WaterfallState.FAILED);
                }
                Logger.log("7.0_Waterfall", "No AdLoader is available for index " + getIndex() + " provider " + this.profileModel.getProvider());
                return;
            }
            // Cancels the previous attempt's task before a new one is armed, so it cannot time out
            // this attempt.
            stopTimeoutTimers();
            // Restamped just before loading, so ad_time_total covers only this attempt.
            this.adStartTime = System.currentTimeMillis();
            Logger.log("7.0_Waterfall", "Calling loadAd for index " + getIndex() + " provider " + this.profileModel.getProvider());
            // Clears the message so the REQUESTED report carries no text from the previous
            // attempt.
            clearMessage();
            // Must be set before loadAd, because the callbacks and the timeout act only in
            // REQUESTED.
            setAdRequestState(AdRequestState.REQUESTED);
            Logger.log("7.0_Waterfall", "starting timeout monitor in coroutine with " + this.profileModel.getTimeout().getBaseMilliseconds() + " ms. for " + this.profileModel.getNickname() + " ad with key " + this.profileModel.getAdUnit());
            // Each attempt creates its own Timer, with a non-daemon thread, to run the timeout.
            Timer timer = new Timer("adTimeMonitor", false);
            // Delay comes from the profile. For example, 5000 fires the task 5 seconds after
            // scheduling unless stopTimeoutTimers cancels it first.
            long baseMilliseconds = this.profileModel.getTimeout().getBaseMilliseconds();
            // Gives up on the current profile when it does not answer in time
            TimerTask timerTask = new TimerTask() {
                // Runs on the timer thread, so a next attempt started from here, and its loadAd,
                // run on that thread too.
                @Override
                public void run() {
                    // Cancels itself first. Under the lock it then acts only if the request is
                    // still REQUESTED; a success or failure that won the race leaves it only
                    // logging.
                    Waterfall.access$stopTimeoutTimers(Waterfall.this);
                    synchronized (Waterfall.this) {
                        if (Waterfall.this.getAdRequestState() != AdRequestState.REQUESTED) {
                            Logger.log("7.0_Waterfall", "mAdTimer hit but ignored becuase AdloadingState = " + Waterfall.this.getAdRequestState().name());
                            return;
                        }
                        Logger.log("7.0_Waterfall", "mAdTimer hit. adding timeout");
                        AdLoader adLoader = Waterfall.access$getAdLoader(Waterfall.this);
                        Intrinsics.checkNotNull(adLoader);
                        // Tells the loader about the timeout before the TIMEOUT state is reported.
                        adLoader.onTimeout();
                        Waterfall.this.setAdRequestState(AdRequestState.TIMEOUT);
                    }
                    // Outside the lock it advances like a failure: the next profile, or FAILED at
                    // the end of the list.
                    if (Waterfall.this.moveToNextIndex()) {
                        Waterfall.access$executeAdLoading(Waterfall.this);
                    } else {
                        Waterfall.this.setWaterfallState(WaterfallState.FAILED);
                    }
                }
            };
            timer.schedule(timerTask, baseMilliseconds);
            // Stored so that success, failure, stop and the next attempt can cancel it.
            setTimeoutTask(timerTask);
            AdLoader adVar = this.adLoader;
            Intrinsics.checkNotNull(adVar);
            // Load is started last, after the state, message and timeout are all in place.
            adVar.loadAd();
        } catch (Exception e) {
            // Any exception in the attempt marks it ERROR and moves to the next profile. When no
            // profile is left, the waterfall ends as FAILED with its own message.
            setMessage("Error caught during executeAdLoading " + e.getMessage());
            setAdRequestState(AdRequestState.ERROR);
            Logger.log("7.0_Waterfall", getMessage());
            if (moveToNextIndex()) {
                executeAdLoading();
                return;
            }
            setMessage("No more elements left in Waterfall");
            setWaterfallState(WaterfallState.FAILED);
        }
    }

    /**
     * Zero before any attempt. For example, start 1000 and end 3500 give 2500; with end still 0 it
     * returns the time elapsed since start.
     */
    public final long getAdTimeTotal() {
        long adStart = this.adStartTime;
        if (adStart <= 0) {
            return 0L;
        }
        long adEnd = this.adEndTime;
        return adEnd > 0 ? adEnd - adStart : System.currentTimeMillis() - this.adStartTime;
    }

    // Total time minus the time spent paused
    public final long getWaterfallTimeRunning() {
        // For example, start 1000, end 9000 and pausedTime 2000 give 6000. A pause still in
        // progress is not subtracted until resume adds it to pausedTime.
        long waterfallStart = this.waterfallStartTime;
        if (waterfallStart <= 0) {
            return 0L;
        }
        long waterfallEnd = this.waterfallEndTime;
        return waterfallEnd > 0 ? (waterfallEnd - waterfallStart) - this.pausedTime : (System.currentTimeMillis() - this.waterfallStartTime) - this.pausedTime;
    }

    /**
     * Wall-clock time from start to the first finish, or to now while unfinished. For example,
     * start 1000 and end 9000 give 8000, pauses included.
     */
    public final long getWaterfallTimeTotal() {
        long waterfallStart = this.waterfallStartTime;
        if (waterfallStart <= 0) {
            return 0L;
        }
        long waterfallEnd = this.waterfallEndTime;
        return waterfallEnd > 0 ? waterfallEnd - waterfallStart : System.currentTimeMillis() - this.waterfallStartTime;
    }

    /**
     * Two loaders count as the same when their profiles have equal ad units. A null argument or
     * null current loader throws, and the catch turns that into false.
     */
    public final boolean isCurrentAdLoader(AdLoader adLoader) {
        try {
            Intrinsics.checkNotNull(adLoader);
            String adUnit = adLoader.getProfileModel().getAdUnit();
            AdLoader adVar2 = this.adLoader;
            Intrinsics.checkNotNull(adVar2);
            return Intrinsics.areEqual(adUnit, adVar2.getProfileModel().getAdUnit());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * These static helpers let the anonymous listener and the timer task call this instance's
     * methods and set its fields.
     */
    public static final void access$executeAdLoading(Waterfall waterfall) {
        waterfall.executeAdLoading();
    }

    public static final AdLoader access$getAdLoader(Waterfall waterfall) {
        return waterfall.adLoader;
    }

    public static final boolean access$isCurrentAdLoader(Waterfall waterfall, AdLoader adLoader) {
        return waterfall.isCurrentAdLoader(adLoader);
    }

    public static final void access$setAdEndTime(Waterfall waterfall, long adEndTime) {
        waterfall.adEndTime = adEndTime;
    }

    public static final void access$setProviderInitTime(Waterfall waterfall, long providerInitTime) {
        waterfall.providerInitTime = providerInitTime;
    }

    public static final void access$setRevenue(Waterfall waterfall, double revenue) {
        waterfall.revenue = revenue;
    }

    public static final void access$setReward(Waterfall waterfall, int reward) {
        waterfall.reward = reward;
    }

    public static final void access$stopTimeoutTimers(Waterfall waterfall) {
        waterfall.stopTimeoutTimers();
    }

    public final AdLoader getAdLoader() {
        return this.adLoader;
    }

    public final AdRequestState getAdRequestState() {
        return this.adRequestState;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * Throws UninitializedPropertyAccessException until the first attempt has armed a task;
     * stopTimeoutTimers catches that.
     */
    public final TimerTask getTimeoutTask() {
        TimerTask timerTask = this.timeoutTask;
        if (timerTask != null) {
            return timerTask;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mAdTimer");
        return null;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getWaterfallId() {
        return this.waterfallId;
    }

    public final WaterfallState getWaterfallState() {
        return this.waterfallState;
    }

    /**
     * Finished states are terminal: start ignores a finished waterfall, and executeAdLoading
     * cancels its attempt instead of loading.
     */
    public final boolean isFinished() {
        return getWaterfallState() == WaterfallState.ERROR || getWaterfallState() == WaterfallState.SUCCESS || getWaterfallState() == WaterfallState.FAILED || getWaterfallState() == WaterfallState.CANCELLED;
    }

    public final boolean isPaused() {
        return getWaterfallState() == WaterfallState.PAUSED;
    }

    /**
     * NOT_STARTED and PAUSED are neither running nor finished. pause acts only here, and start
     * returns early here.
     */
    public final boolean isRunning() {
        return getWaterfallState() == WaterfallState.STARTED || getWaterfallState() == WaterfallState.RESUMED;
    }

    public final boolean isSuccessful() {
        return getWaterfallState() == WaterfallState.SUCCESS;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
