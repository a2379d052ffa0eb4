/*
 * Looks up a place for a query string and publishes the result through static state and
 * broadcasts. loadPlace fills the static currentPlace from one of its sources, formatting the
 * query as an E.164 number before the network search, and sends a place-changed broadcast on a
 * hit. fetchDetails then adds the address and rating for that place's id, and sends a
 * details-changed broadcast. The broadcasts carry no data, so receivers read the static getters.
 * fetchDetails therefore relies on loadPlace having filled currentPlace first. The async helpers
 * each run a fresh instance on TaskRunner, and all shared state lives in the static fields.
 */
package app.places;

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

import app.format.LongFormatter;

import tasks.TaskRunner;

import app.recording2.AppPreferences;

import app.call.PhoneNumberHelper;
import app.call.JsonDownloader;
import app.call.LruMap;

import java.net.URLEncoder;
import java.util.List;

import app.calls.CrashReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import callerinfo.ContactInfoLoader;

import com.orm.SugarRecord;

import logging.Logger;

import callerinfo.CallerInfo;

public class PlacesManager {

    public static final String constantA = LongFormatter.format(176760950596873318L);
    public static final String constantB = LongFormatter.format(176760778798181478L);
    public static final String constantC = LongFormatter.format(176760241927269478L);
    public static final String constantD = LongFormatter.format(176759760890932326L);
    /**
     * The actions of broadcastPlaceChanged and broadcastDetailsChanged, for the receivers to
     * register with.
     */
    public static final String ACTION_PLACE_CHANGED = LongFormatter.format(176761839655103590L);
    public static final String ACTION_DETAILS_CHANGED = LongFormatter.format(176761616316804198L);
    /**
     * Contact info found by the last loadPlace called with showOnline set; resetCurrent clears it.
     */
    public static CallerInfo currentAuth;
    /**
     * Every lookup and parse writes into or replaces this object, and receivers read it after a
     * broadcast.
     */
    public static PlaceInfo currentPlace = new PlaceInfo();
    /**
     * Memory cache keyed by query, shared by all instances, filled by cachePlace and checked
     * before the database or the network.
     */
    public static final LruMap<String, PlaceInfo> cache = new LruMap<>(9);

    /**
     * Runs at the start of each lookup so that fields from the previous query do not carry over.
     * Any reference held elsewhere to the old object keeps its old values.
     */
    public static void resetCurrent() {
        currentAuth = null;
        currentPlace = new PlaceInfo();
    }


    /**
     * Answers from the memory cache only and returns null for a query that was never cached,
     * without touching the database.
     */
    public static String getPlaceIdFor(String query) {
        PlaceInfo place = cache.get(query);
        if(place!=null) {
            return place.placeId;
        }else{
            return null;
        }
    }

    public static String getPlaceNameFor(String query) {
        PlaceInfo place = cache.get(query);
        if(place!=null) {
            return place.placeName;
        }else{
            return null;
        }
    }

    // region Persistence related
    public static PlacesData loadPlaceFromDb(String query){
        // A null query is reported to the crash reporter as a NullPointerException and yields null
        // without any database access.
        if(query==null){
            CrashReporter.recordException(new NullPointerException(LongFormatter.format(176762093058174054L)));
            return null;
        }
        try {
            // Runs a SugarRecord find with the query as its argument and keeps only the first row.
            // A row with an empty name counts as absent, and any database exception is logged and
            // becomes null.
            final List<PlacesData> places = SugarRecord.find(PlacesData.class, LongFormatter.format(176762007158828134L), query );
            if(places!=null){
                if(places.size()>0){
                    PlacesData place = places.get(0);
                    if(place!=null){
                        if(!TextUtils.isEmpty(place.placeName)){
                            return place;
                        }
                    }
                }
            }

        } catch (Exception e){
            Logger.logException(e);

        }
        return null;
    }
    // endregion PersistenceRelated

    // region UI interactions
    public static void openMaps(PlaceInfo placeInfo, Context ctx, View v){
        // Fills a URI template with the place name and id and limits the intent to one package.
        // NEW_TASK is needed because callers such as bindPlaceView pass the application context,
        // not an activity. If no activity can handle the intent, the exception is only logged.
        String map = String.format(LongFormatter.format(176761487467785318L), placeInfo.placeName, placeInfo.placeId);
        Intent intent = new Intent(LongFormatter.format(176761191115041894L), Uri.parse(map));
        intent.setPackage(LongFormatter.format(176761075150924902L));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }
    /**
     * Address and rating are set only when present; a rating of exactly 0 counts as missing and
     * leaves the layout's text as is. The click handler keeps this placeInfo object, so it sees
     * field changes made to it later.
     */
    public static void bindPlaceView(View v, PlaceInfo placeInfo){
        Context ctx = CallMasterApp.getInstance();
        if(placeInfo.address!=null) {
            ((TextView) v.findViewById(R.id.business_info_address)).setText(placeInfo.address);
        }

        if(placeInfo.rating!=0) {
            ((TextView) v.findViewById(R.id.business_info_rating)).setText(String.valueOf(placeInfo.rating));
        }

        RelativeLayout btnMaps = v.findViewById(R.id.btn_maps);
        btnMaps.setOnClickListener(view -> openMaps(placeInfo, ctx, view));
    }
    // endregion

    // region Parsers
    public final PlaceInfo parseSearchResponse(String text){
        // Expects a JSON object whose member holds a string, which is parsed a second time as a
        // JSON array. Name and then id are copied from the array's first element into
        // currentPlace. A missing member, an empty string, an empty array or bad JSON returns null
        // and logs the raw text. A name copied before a failure stays on currentPlace.
        try {
            final JSONObject json = new JSONObject(text);
            if(!json.has(LongFormatter.format(176762415180721254L))) {
                return null;
            }
            final String places = json.getString(LongFormatter.format(176762367936080998L));
            if(places==null||places.length()==0){
                return null;
            }
            final JSONArray placesArr = new JSONArray(places);
            final JSONObject place = (JSONObject) placesArr.get(0);
            currentPlace.placeName = place.getString(LongFormatter.format(176762320691440742L));
            currentPlace.placeId = place.getString(LongFormatter.format(176762299216604262L));
            return currentPlace;
        } catch (Exception e) {
            Logger.error(text);
            Logger.logException(e);
            return null;
        }
    }

    public final PlaceInfo parseDetailsResponse(String text){
        try {
            // Set before parsing; fetchDetails clears it again when null is returned.
            currentPlace.detailsResolved = true;
            final JSONObject json = new JSONObject(text);
            // An empty object or a missing member returns null, and fetchDetails then clears the
            // resolved flag. If the address parses but the rating fails, the address stays on
            // currentPlace even though null is returned.
            if(json.length()==0) {
                return null;
            }
            if(!json.has(LongFormatter.format(176762260561898598L))) {
                return null;
            }
            final String result = json.getString(LongFormatter.format(176762230497127526L));

            final JSONObject res = new JSONObject(result);
            currentPlace.address = res.getString(LongFormatter.format(176762200432356454L));
            currentPlace.rating = res.getDouble(LongFormatter.format(176762123122945126L));
            return currentPlace;

        } catch (Exception e) {
            Logger.error(text);
            Logger.logException(e);
            return null;
        }
    }
    // endregion

    public final void cachePlace(String query, PlaceInfo place) {
        // putIfAbsent is used only from API level 24 (N). Earlier levels use put, which replaces
        // an entry already cached for the query.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            cache.putIfAbsent(query, place);
        } else {
            cache.put(query, place);
        }
    }

    // Main async routine
    public void loadPlace(String query, boolean showOnline)  {
        // Lookup order: the number's contact, memory cache, database, then network only when caller
        // ID and premium are both on. Each hit broadcasts and stops.
        Logger.debug(LongFormatter.format(176763424498035814L));
        // A null or empty query does nothing: there is no reset and no broadcast.
        if(TextUtils.isEmpty(query)){
            return;
        }
        // The reset comes before any source is tried, so a lookup that finds nothing leaves a
        // blank place holding only the query.
        resetCurrent();
        PlacesManager.currentPlace.query = query;
        CallMasterApp app = CallMasterApp.getInstance();
        if(showOnline) {
            // The contact lookup runs on this thread. On a hit, the place takes the contact's
            // name, timestamp and photo id, is marked as not from cache, and is neither cached nor
            // queued.
            currentAuth = new ContactInfoLoader(app, query).call();
            if (currentAuth != null) {
                PlacesManager.currentPlace.placeName = currentAuth.getName();
                PlacesManager.currentPlace.query = query;
                PlacesManager.currentPlace.timestamp = currentAuth.getTimestamp();
                PlacesManager.currentPlace.photoId = currentAuth.getPhotoId();
                PlacesManager.currentPlace.fromCache = false;
                broadcastPlaceChanged();
                return;
            }
        }

        // Shortcircut to cache
        PlaceInfo cachedPlace = cache.get(query);
        // The cached object itself becomes currentPlace, so later edits to currentPlace, as in
        // fetchDetails, also change that cache entry.
        if(cachedPlace!=null){
            currentPlace = cachedPlace;
            broadcastPlaceChanged();
            return;
        }

        // is saved in db already? Shortcircut to it
        PlacesData savedPlace = loadPlaceFromDb(query);
        // A database row becomes a new business PlaceInfo carrying any stored details. It is also
        // put in the memory cache, so the next lookup for this query stops one step earlier.
        if(savedPlace!=null){
            PlaceInfo place = new PlaceInfo();
            place.query = query;
            place.placeName = savedPlace.placeName;
            place.placeId = savedPlace.placeId;
            place.fromCache = true;
            place.isBusiness = true;
            place.detailsResolved = savedPlace.detailsResolved;
            place.address = savedPlace.address;
            place.rating = savedPlace.rating;
            currentPlace = place;
            if(savedPlace.placeName!=null){
                cachePlace(query, place);
            }
            broadcastPlaceChanged();
            return;
        }

        // When either check fails the method returns without a broadcast, so receivers hear
        // nothing for this query.
        if(!AppPreferences.getInstance(app).isCallerId()){
            return;
        }

        if(!AppPreferences.getInstance(app).isPremiumSubscription()) {
            return;
        }

        // Formatting happens outside the try block, so an exception from it reaches the caller.
        // The result is URL-encoded with the charset named by the formatted constant and placed
        // into the request URL template.
        String inputNumber = PhoneNumberHelper.formatNumberE164(app, query);
        try {
            Logger.debug(LongFormatter.format(176763330008755302L));
            String encodedPhone = URLEncoder.encode(inputNumber, LongFormatter.format(176763252699343974L));
            String url = String.format(LongFormatter.format(176763226929540198L), encodedPhone, LongFormatter.format(176762690058628198L));
            JsonDownloader jsonDownloader= new JsonDownloader();
            JsonDownloader.DownloadResult result = jsonDownloader.download(url, null);
            Logger.debug(LongFormatter.format(176762518259936358L), result.body);
            if(result.body!=null) {
                PlaceInfo parsed = parseSearchResponse(result.body);
                // parseSearchResponse has already written the name and id into currentPlace. It is
                // then marked as a business result, cached, broadcast and queued with
                // PlacesInsertWorker, in that order.
                if(parsed!=null){
                    currentPlace.query = query;
                    currentPlace.fromCache = true;
                    currentPlace.isBusiness = true;
                    if(currentPlace.placeName!=null){
                        cachePlace(query, currentPlace);
                    }

                    broadcastPlaceChanged();

                    PlacesInsertWorker.enqueue(app, currentPlace);
                }
            }

        } catch (Exception e){
            // Encoding, download and parse errors are only logged, and currentPlace keeps whatever
            // was set before the failure.
            Logger.logException(e);
        }
    }

    /**
     * Returns quietly when there is no place id; the contact path of loadPlace never sets one.
     */
    public void fetchDetails() {
        try {
            Logger.debug(LongFormatter.format(176764420930448486L));
            if (currentPlace.placeId == null || currentPlace.placeId.length() == 0) {
                return;
            }
            // A cached entry that already has its details is copied without any request. A missing
            // or unresolved entry falls through to the gates and the network.
            PlaceInfo cachedPlace = cache.get(currentPlace.query);
            if (cachedPlace != null) {
                if (cachedPlace.detailsResolved) {
                    currentPlace.detailsResolved = true;
                    currentPlace.address = cachedPlace.address;
                    currentPlace.rating = cachedPlace.rating;

                    broadcastDetailsChanged();

                    return;
                }
            }

            CallMasterApp app =  CallMasterApp.getInstance();
            if(!AppPreferences.getInstance(app).isCallerId()){
                return;
            }

            if(!AppPreferences.getInstance(app).isPremiumSubscription()) {
                return;
            }
            // The caller ID and premium gates above match those in loadPlace. The request URL is
            // built from the place id and a second formatted constant.
            final String url = String.format(LongFormatter.format(176764279196527718L), currentPlace.placeId, LongFormatter.format(176763798160190566L));
            JsonDownloader jsonDownloader = new JsonDownloader();
            JsonDownloader.DownloadResult result = jsonDownloader.download(url, null);
            Logger.debug(LongFormatter.format(176763626361498726L), result.body);
            // Parsing updates currentPlace directly. When it fails the resolved mark is cleared,
            // so a later call fetches the details again.
            if (parseDetailsResponse(result.body) == null) {
                currentPlace.detailsResolved = false;
            }
            // Caching, the broadcast and the worker queueing all run whether or not parsing
            // succeeded.
            cachePlace(currentPlace.query, currentPlace);

            broadcastDetailsChanged();

            PlacesInsertWorker.enqueue(app, currentPlace);

        } catch (Exception e) {
            // Failures reaching here are logged with a fixed message only; the exception itself is
            // not logged.
            Logger.error(LongFormatter.format(176763523282283622L));
        }

    }

    /**
     * The intent carries only its action and is sent through the application context; receivers
     * then read getCurrentPlace.
     */
    public void broadcastPlaceChanged() {
        Logger.debug(LongFormatter.format(176761934144384102L));
        Intent intent = new Intent(ACTION_PLACE_CHANGED);
        Context ctx = CallMasterApp.getInstance();
        ctx.sendBroadcast(intent);
    }

    public void broadcastDetailsChanged() {
        Logger.debug(LongFormatter.format(176761745165823078L));
        Intent intent = new Intent(ACTION_DETAILS_CHANGED);
        Context ctx = CallMasterApp.getInstance();
        ctx.sendBroadcast(intent);
    }


    // region Static helpers
    public static void loadPlaceAsync(String query, boolean showOnline){
        // Each call builds a new TaskRunner, and the task builds a new PlacesManager, so only the
        // static fields persist between runs.
        TaskRunner t = new TaskRunner();
        t.execute(() -> loadPlaceTask(query, showOnline));
    }

    public static void fetchDetailsAsync(){
        TaskRunner t = new TaskRunner();
        t.execute(() -> fetchDetailsTask());
    }

    /**
     * The getters return the live static objects, so callers see later changes made to the place.
     */
    public static CallerInfo getCurrentAuth() { return currentAuth; }
    public static String getCurrentPlaceName() { return currentPlace.placeName; }
    public static PlaceInfo getCurrentPlace() { return currentPlace; }

    // endregion
    public static void loadPlaceTask(String query, boolean showOnline) {
        new PlacesManager().loadPlace(query, showOnline);
    }

    public static void fetchDetailsTask() {
        new PlacesManager().fetchDetails();
    }
}
