package attribution;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import telmefen.core.RemoteConfig;
import telmefen.core.SdkSettings;
import db.EventRecord;
import dto.ConfigData;
import dto.ConfigResponse;
import dto.ConfigVersion;
import event.EventItem;
import model.TimedLabel;
import retrofit2.Response;
import sdk.Tracker;
import sdk.Tracker.EventCallback;
import attribution.AttributionHelper.AttributionSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper methods related to events.
 */
public final class EventUtils {

    /**
     * Callback used by install referrer client and GAID client methods.
     */
    public interface SourceCallback {
        void onResult(AttributionSource source, String value);
        void onFailure(AttributionSource source);
    }

    /**
     * Converts EventRecord instances to EventItem, which will have their params properly converted,
     * @param records List of EventRecord.
     * @return List of EventItem.
     */
    public static List<EventItem> convertEvents(List<EventRecord> records) {

        List<EventItem> events = new ArrayList<>();

        for (EventRecord record : records) {

            EventItem item = new EventItem(record.name, record.type, record.id, record.key,
                    record.group, record.source);

            String version = record.version;
            // A version of "0" is treated as no version.
            if (version != null && !version.equals("0")) item.setVersion(version);

            String paramString = record.params;
            if (paramString != null) {

                HashMap<String, String> params = null;

                // Params are stored as one string. The first character and the last two are
                // dropped, pairs are split on "," with its quotes, and keys are split from values
                // on ":" with its quotes. A pair without that separator is skipped, and only its
                // first two parts are used. This is why containsDelimiter rejects params that hold
                // either separator.
                if (!paramString.isEmpty() && paramString.length() >= 3) {

                    params = new HashMap<>();

                    String[] pairs = paramString.substring(1, paramString.length() - 2).split("\",\"");

                    if (pairs.length > 0) {
                        for (String pair : pairs) {

                            String[] split = pair.split("\":\"");
                            if (split.length > 1) params.put(split[0], split[1]);
                        }
                    }
                }

                // An empty map is never set, so the item then has no params.
                if (params != null && !params.isEmpty()) item.setParams(params);
            }

            long time = record.timestamp;
            // A timestamp is attached only when the time is nonzero and a label is present.
            if (time != 0) {

                String label = record.timestampLabel;
                if (label != null) item.setTimestamp(new TimedLabel(time, label));
            }

            events.add(item);
        }

        return events;
    }

    /**
     * Saves config from server.
     * @param response A file of config response from the server.
     */
    public static void saveLocalConfig(Response<ConfigResponse> response) {

        // Any missing piece returns before the stored config is touched, so an incomplete reply
        // keeps the old config and version.
        ConfigResponse body = response.body();
        if (body == null) return;

        ConfigData data = body.getData();
        if (data == null) return;

        ConfigVersion version = data.getVersion();
        if (version == null) return;

        String versionStr = version.getValue();
        if (versionStr == null || versionStr.isEmpty()) return;

        HashMap<String, HashMap<String, String>> config = data.getConfig();
        if (config == null || config.isEmpty()) return;

        SdkSettings settings = SdkSettings.INSTANCE;
        RemoteConfig remoteConfig = RemoteConfig.INSTANCE;

        // put the received config
        synchronized (remoteConfig) {

            // Old entries are cleared first so groups or keys absent from the new config do not
            // linger. Holding the lock keeps load from seeing a half-written set.
            remoteConfig.prefs.edit().clear().apply();
            SharedPreferences.Editor editor = remoteConfig.prefs.edit();

            for (Map.Entry<String, HashMap<String, String>> remoteEntry : config.entrySet()) {

                String group = remoteEntry.getKey();
                for (Map.Entry<String, String> entry : remoteEntry.getValue().entrySet()) {

                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Keys are stored flat as group;key, so group "ads" with key "limit" becomes
                    // "ads;limit".
                    editor.putString(group + ";" + key, value);
                }
            }

            editor.apply();
            remoteConfig.load(true);
        }

        // The version is saved only after the config is written, so it always names the config
        // that was stored.
        settings.configVersion = versionStr;
        settings.prefs.edit().putString("localConfigVersion", versionStr).apply();
    }

    /**
     * Checks whether the daily limit of events has been exceeded.
     * @return true if limit has been exceeded, false otherwise.
     */
    public static boolean checkDailyLimit(int count) {

        SdkSettings settings = SdkSettings.INSTANCE;
        int rememberedDay = settings.dayNumber;
        int rememberedEvents = settings.eventsToday;

        // Days are compared by day of year. On a new day the counter resets and false is returned
        // whatever count is. Otherwise, 9990 events already today plus 20 new gives 10010, which
        // exceeds the limit; a total of exactly 10000 is allowed.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (today != rememberedDay) {
            settings.setDayNumber(today);
            settings.setEventsToday(0);
            return false;
        }
        else return (count + rememberedEvents) > 10000;
    }

    /**
     * Checks the number of event parameter.
     * @param params Parameters.
     * @param callback Callback.
     * @return true if there are parameters and they are inside the limit, false otherwise.
     */
    public static boolean checkParamLimit(HashMap<String, String> params, EventCallback callback) {

        SdkSettings settings = SdkSettings.INSTANCE;

        // Not being ready is reported through the callback. Null or empty params return false with
        // no callback.
        if (!settings.ready) {
            callback.onNotReady();
            return false;
        }

        if (params == null || params.isEmpty()) return false;

        // limit: max. 30 params total
        boolean exceeded = params.size() > 30;
        // Event params and config params share the 30 limit. For example, 25 event params plus 6
        // config params give 31, which is too many.
        if (!exceeded && settings.configParams != null) exceeded = (params.size() + settings.configParams.size()) > 30;

        if (exceeded) {
            callback.onTooManyParams();
            return false;
        }
        else return true;
    }

    /**
     * Removes parameters that have a null or empty key or a null or empty value.
     * @param params Event parameters to check.
     */
    public static void removeInvalidParams(HashMap<String, String> params) {

        // Entries are removed through the iterator so the map is not changed behind the loop. This
        // must run before removeInjectedParams, whose delimiter check fails on a null key or
        // value.
        for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {

            Map.Entry<String, String> entry = iterator.next();
            if (entry.getKey() == null || entry.getKey().isEmpty() || entry.getValue() == null || entry.getValue().isEmpty()) iterator.remove();
        }
    }

    /**
     * Removes injected parameters.
     * @param params Event parameters to check.
     * @param callback Callback.
     */
    public static void removeInjectedParams(HashMap<String, String> params, EventCallback callback) {

        for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {

            Map.Entry<String, String> entry = iterator.next();
            if (containsDelimiter(entry.getKey(), entry.getValue())) {

                callback.onInjectedParam();
                iterator.remove();
            }
        }
    }

    /**
     * Checks whether a pair of strings contain any of the event param delimiters.
     * @param key Key.
     * @param value Value.
     * @return true if either string contains a delimiter, false otherwise.
     */
    public static boolean containsDelimiter(String key, String value) {

        // Both key and value must be non-null.
        return key.contains("\",\"") || key.contains("\":\"")
                || value.contains("\",\"") || value.contains("\":\"");
    }

    /**
     * Validates that an event has a non-null name and type.
     * @param name Name.
     * @param type Type.
     * @return true if the event is invalid, false otherwise.
     */
    public static boolean validateEvent(String name, String type, EventCallback callback) {

        // Returns true when the event is invalid. The name is checked first, so only one missing
        // field is reported.
        String field = null;
        if (name == null) field = "event name";
        else if (type == null) field = "event type";

        if (field != null) callback.onInvalidField(field);

        return field != null;
    }

    /**
     * Method to get the advertiser's ID from the Google Play Services library on the device.
     * @param context App context.
     * @param callback Used to signal back if this call succeeded, what AttributionSource it
     *                 applies to, and what value it has.
     */
    public static void fetchAdvertiserId(Context context, SourceCallback callback) {

        // getAdvertisingIdInfo must not run on the main thread, so a one-thread executor is
        // created per call. Calling shutdown lets the queued task finish and then frees the
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            try {

                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String advertiserId = info.getId();
                // The callback runs on this background thread. A null or empty ID is reported as a
                // failure.
                if (advertiserId == null || advertiserId.isEmpty()) callback.onFailure(AttributionSource.ADVERTISER_ID);
                else callback.onResult(AttributionSource.ADVERTISER_ID, advertiserId);
            }
            catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                // Without usable Play services, "not_available" is reported as a result rather
                // than a failure.
                e.printStackTrace();
                callback.onResult(AttributionSource.ADVERTISER_ID, "not_available");
            }
            catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(AttributionSource.ADVERTISER_ID);
                Tracker.logError("DORA_ERROR", "g", "request advertiser ID", e);
            }
        });

        executor.shutdown();
    }
}
