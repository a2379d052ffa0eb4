/*
 * Turns a query string into a place (name, id, later address and rating) and keeps it in the
 * static currentPlace, which every instance and the static getters share. loadPlace tries its
 * sources in a fixed order and stops at the first hit: a local resolver, the in-memory placeCache,
 * the first stored PlacesData row, and last an HTTP search when both settings allow it.
 * fetchPlaceDetails then uses the place id a load left in currentPlace to fill address and rating,
 * from the cache or from a second request. Each success sends a broadcast, network results are
 * queued for storage, and bindPlaceView shows a place on a card.
 */
package app.places;

import app.resources.ErrorReporter;
import app.strings.EncodedStrings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.places.PlacesInsertWorker;

import java.net.URLEncoder;
import java.util.List;

import lookup.PlaceResolver;

import model.PlaceResult;

import org.json.JSONArray;
import org.json.JSONObject;

import com.orm.SugarRecord;

import tasks.TaskRunner;

import settings.AppSettings;

import util.AddressResolver;
import util.HttpClient;
import util.BoundedCache;

import logging.Logger;

public class PlaceLookup {

    public static final String PLACE_ID_KEY = EncodedStrings.decodeString(-5335190988685L);
    public static final String PLACE_NAME_KEY = EncodedStrings.decodeString(-5506989680525L);
    public static final String PLACE_ADDRESS_KEY = EncodedStrings.decodeString(-6043860592525L);
    public static final String PLACE_QUERY_KEY = EncodedStrings.decodeString(-6524896929677L);
    /**
     * Set only on the local-resolver path of loadPlace, where it may be null, and cleared by
     * reset.
     */
    public static PlaceResult lastResult = null;
    /**
     * Replaced by reset, by a cache hit or by a stored record; after a cache hit it is the cached
     * object itself, so later edits to it also change the cache entry.
     */
    public static PlaceInfo currentPlace = new PlaceInfo();
    /**
     * Keyed by the query string given to loadPlace; the values are the same objects that were
     * currentPlace when they were stored.
     */
    public static final BoundedCache<String, PlaceInfo> placeCache = new BoundedCache<>(9);

    public PlaceLookup() {
    }

    /**
     * Runs at the start of every non-empty loadPlace so that a new query never inherits fields
     * from the previous place; the old object is only dropped, not cleared, so a cached copy keeps
     * its data.
     */
    public static void reset() {
        lastResult = null;
        currentPlace = new PlaceInfo();
    }

    /**
     * Returns null both when the query is not cached and when the cached place has no id yet.
     */
    public static String getPlaceId(String str) {
        PlaceInfo placeInfo = placeCache.get(str);
        if (placeInfo != null) {
            return placeInfo.placeId;
        }
        return null;
    }

    public static String getPlaceName(String str) {
        PlaceInfo placeInfo = placeCache.get(str);
        if (placeInfo != null) {
            return placeInfo.placeName;
        }
        return null;
    }

    /**
     * Uses only the first row that matches the query; a null query is reported and gives null, a
     * row with an empty place name counts as a miss, and any database error is logged and also
     * gives null.
     */
    public static PlacesData findPlaceData(String query) {
        if (query == null) {
            ErrorReporter.report(new NullPointerException(EncodedStrings.decodeString(-4192729687949L)));
            return null;
        }
        try {
            List finder = SugarRecord.find(PlacesData.class, EncodedStrings.decodeString(-4278629033869L), query);
            if (finder != null && finder.size() != 0) {
                PlacesData placesData = (PlacesData) finder.get(0);
                if (placesData == null || TextUtils.isEmpty(placesData.placeName)) {
                    return null;
                }
                return placesData;
            }
            return null;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The URI is built from the place name and id; when no activity can handle the intent, the
     * error is only logged and nothing opens.
     */
    public static void openMaps(PlaceInfo placeInfo, Context context, View view) {
        String str = String.format(EncodedStrings.decodeString(-4798320076685L), new Object[]{placeInfo.placeName, placeInfo.placeId});
        Intent intent = new Intent(EncodedStrings.decodeString(-5094672820109L), Uri.parse(str));
        intent.setPackage(EncodedStrings.decodeString(-5210636937101L));
        // Needed because bindPlaceView passes the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    /**
     * A rating of exactly 0.0 counts as no rating, so that text view, like the address view when
     * address is null, keeps whatever text it already had.
     */
    public static void bindPlaceView(View view, PlaceInfo placeInfo) {
        final Context applicationInstance = CallMasterApp.getApplicationInstance();
        if (placeInfo.address != null) {
            ((TextView) view.findViewById(R.id.business_info_address)).setText(placeInfo.address);
        }
        if (placeInfo.rating != 0.0d) {
            ((TextView) view.findViewById(R.id.business_info_rating)).setText(String.valueOf(placeInfo.rating));
        }
        ((RelativeLayout) view.findViewById(R.id.btn_maps)).setOnClickListener(view2 -> openMaps(placeInfo, applicationInstance, view2));
    }

    /**
     * The body must be a JSON object whose decoded field holds a JSON array written as a string.
     * Only the first element's name and id are read, and they are written into currentPlace, which
     * is then returned, so loadPlace keeps working on that same object. A missing field or an
     * empty string gives null, and an empty array or bad JSON throws, is logged with the raw body,
     * and also gives null.
     */
    public final PlaceInfo parseSearchResponse(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (!jSONObject.has(EncodedStrings.decodeString(-3870607140749L))) {
                return null;
            }
            String string = jSONObject.getString(EncodedStrings.decodeString(-3917851781005L));
            if (string == null || string.length() == 0) {
                return null;
            }
            JSONObject jSONObject2 = (JSONObject) new JSONArray(string).get(0);
            currentPlace.placeName = jSONObject2.getString(EncodedStrings.decodeString(-3965096421261L));
            currentPlace.placeId = jSONObject2.getString(EncodedStrings.decodeString(-3986571257741L));
            return currentPlace;
        } catch (Exception e) {
            Logger.logError(str);
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The details sit in a nested object that is stored as a string; the rating must parse as a
     * number. An empty object, a missing key, a null body or any parse error gives null, and
     * loadPlace is never involved.
     */
    public final PlaceInfo parseDetailsResponse(String str) {
        try {
            // Set before parsing; fetchPlaceDetails clears it again when null is returned.
            currentPlace.detailsResolved = true;
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.length() != 0) {
                if (!jSONObject.has(EncodedStrings.decodeString(-4025225963405L))) {
                    return null;
                }
                JSONObject jSONObject2 = new JSONObject(jSONObject.getString(EncodedStrings.decodeString(-4055290734477L)));
                currentPlace.address = jSONObject2.getString(EncodedStrings.decodeString(-4085355505549L));
                currentPlace.rating = jSONObject2.getDouble(EncodedStrings.decodeString(-4162664916877L));
                return currentPlace;
            }
            return null;
        } catch (Exception e) {
            Logger.logError(str);
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Every caller passes the object that is currentPlace, so the cache entry and the current
     * place stay one shared object.
     */
    public final void cachePlace(String query, PlaceInfo placeInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            placeCache.putIfAbsent(query, placeInfo);
        } else {
            placeCache.put(query, placeInfo);
        }
    }

    /**
     * An empty query returns before reset, so the previous place and its state stay as they were.
     * Example: a query with no local result and no cache entry, but with a stored row:
     * currentPlace becomes a new PlaceInfo with fromCache true and the stored details, it is
     * cached, one broadcast is sent, and the network is never used.
     */
    public void loadPlace(String str, boolean resolveLocally) {
        Logger.debug(EncodedStrings.decodeString(-2861289826189L));
        if (TextUtils.isEmpty(str)) {
            return;
        }
        reset();
        currentPlace.query = str;
        CallMasterApp applicationInstance = CallMasterApp.getApplicationInstance();
        if (resolveLocally) {
            PlaceResult placeResult = PlaceResolver.resolve(applicationInstance, str);
            lastResult = placeResult;
            // A local hit sets only the name and timestamp; it is neither cached nor stored, and
            // placeId stays null, so a following fetchPlaceDetails returns at once.
            if (placeResult != null) {
                currentPlace.placeName = placeResult.getName();
                currentPlace.query = str;
                currentPlace.timestamp = lastResult.getTimestamp();
                currentPlace.fromCache = false;
                sendPlaceChangedBroadcast();
                return;
            }
        }
        // On a hit the cached object replaces the fresh one from reset, so its own query, id and
        // details become current.
        PlaceInfo placeInfo = placeCache.get(str);
        if (placeInfo != null) {
            currentPlace = placeInfo;
            sendPlaceChangedBroadcast();
            return;
        }
        PlacesData findPlaceData = findPlaceData(str);
        if (findPlaceData != null) {
            PlaceInfo placeInfo2 = new PlaceInfo();
            placeInfo2.query = str;
            String str2 = findPlaceData.placeName;
            placeInfo2.placeName = str2;
            placeInfo2.placeId = findPlaceData.placeId;
            placeInfo2.fromCache = true;
            // Carrying detailsResolved over lets fetchPlaceDetails serve address and rating from
            // the cache without a request.
            placeInfo2.detailsResolved = findPlaceData.detailsResolved;
            placeInfo2.address = findPlaceData.address;
            placeInfo2.rating = findPlaceData.rating;
            currentPlace = placeInfo2;
            if (str2 != null) {
                cachePlace(str, placeInfo2);
            }
            sendPlaceChangedBroadcast();
            return;
        }
        // Both settings must be on; otherwise a miss in all three earlier sources ends with no
        // broadcast at all.
        if (AppSettings.getInstance(applicationInstance).isPlacesEnabled() && AppSettings.getInstance(applicationInstance).isNetworkLookupAllowed()) {
            String searchText = AddressResolver.getSearchText(applicationInstance, str);
            try {
                Logger.debug(EncodedStrings.decodeString(-2955779106701L));
                HttpClient.HttpResponse response = new HttpClient().get(String.format(EncodedStrings.decodeString(-3058858321805L), new Object[]{URLEncoder.encode(searchText, EncodedStrings.decodeString(-3033088518029L)), EncodedStrings.decodeString(-3595729233805L)}), null);
                Logger.debug(EncodedStrings.decodeString(-3767527925645L), response.body);
                // When the search fails to parse or the body is null, no broadcast is sent; when
                // it succeeds, currentPlace already holds the parsed name and id, is finished
                // here, and is queued for storage after the broadcast.
                if (response.body != null && parseSearchResponse(response.body) != null) {
                    PlaceInfo placeInfo3 = currentPlace;
                    placeInfo3.query = str;
                    placeInfo3.fromCache = true;
                    if (placeInfo3.placeName != null) {
                        cachePlace(str, placeInfo3);
                    }
                    sendPlaceChangedBroadcast();
                    PlacesInsertWorker.enqueue(applicationInstance, currentPlace);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Needs the placeId set by a stored-record or network load.
     */
    public void fetchPlaceDetails() {
        try {
            Logger.debug(EncodedStrings.decodeString(-1864857413517L));
            String str = currentPlace.placeId;
            if (str == null || str.length() == 0) {
                return;
            }
            // The lookup uses currentPlace.query; after a cache hit this finds currentPlace
            // itself, so the copy changes nothing, but the details broadcast is still sent.
            PlaceInfo placeInfo = placeCache.get(currentPlace.query);
            if (placeInfo != null && placeInfo.detailsResolved) {
                currentPlace.detailsResolved = true;
                currentPlace.address = placeInfo.address;
                currentPlace.rating = placeInfo.rating;
                sendDetailsBroadcast();
                return;
            }
            CallMasterApp applicationInstance = CallMasterApp.getApplicationInstance();
            // With either setting off, nothing is fetched and no broadcast is sent.
            if (AppSettings.getInstance(applicationInstance).isPlacesEnabled() && AppSettings.getInstance(applicationInstance).isNetworkLookupAllowed()) {
                HttpClient.HttpResponse response = new HttpClient().get(String.format(EncodedStrings.decodeString(-2006591334285L), new Object[]{currentPlace.placeId, EncodedStrings.decodeString(-2487627671437L)}), null);
                Logger.debug(EncodedStrings.decodeString(-2659426363277L), response.body);
                // When parsing fails the resolved mark is cleared, so a later call fetches the
                // details again; the place is still cached, broadcast and enqueued.
                if (parseDetailsResponse(response.body) == null) {
                    currentPlace.detailsResolved = false;
                }
                PlaceInfo placeInfo2 = currentPlace;
                cachePlace(placeInfo2.query, placeInfo2);
                sendDetailsBroadcast();
                PlacesInsertWorker.enqueue(applicationInstance, currentPlace);
            }
        } catch (Exception e) {
            // Only a decoded message is logged here, not the exception itself.
            Logger.logError(EncodedStrings.decodeString(-2762505578381L));
        }
    }

    /**
     * The intent carries no extras, so receivers have to read the place through the static
     * getters.
     */
    public void sendPlaceChangedBroadcast() {
        Logger.debug(EncodedStrings.decodeString(-4351643477901L));
        Intent intent = new Intent(EncodedStrings.decodeString(-4446132758413L));
        CallMasterApp.getApplicationInstance().sendBroadcast(intent);
    }

    public void sendDetailsBroadcast() {
        Logger.debug(EncodedStrings.decodeString(-4540622038925L));
        Intent intent = new Intent(EncodedStrings.decodeString(-4669471057805L));
        CallMasterApp.getApplicationInstance().sendBroadcast(intent);
    }

    /**
     * Every run uses a fresh instance, which holds no fields, so all results meet in the shared
     * static state.
     */
    public static void loadPlaceAsync(String str, boolean resolveLocally) {
        new TaskRunner().execute(() -> loadPlaceSync(str, resolveLocally));
    }

    public static void fetchDetailsAsync() {
        new TaskRunner().execute(() -> fetchDetailsSync());
    }

    public static PlaceResult getLastResult() {
        return lastResult;
    }

    public static String getCurrentPlaceName() {
        return currentPlace.placeName;
    }

    /**
     * Returns the live object, which may be the one held in placeCache.
     */
    public static PlaceInfo getCurrentPlace() {
        return currentPlace;
    }

    /**
     * Runs the database and network work on the calling thread.
     */
    public static void loadPlaceSync(String str, boolean resolveLocally) {
        new PlaceLookup().loadPlace(str, resolveLocally);
    }

    public static void fetchDetailsSync() {
        new PlaceLookup().fetchPlaceDetails();
    }
}
