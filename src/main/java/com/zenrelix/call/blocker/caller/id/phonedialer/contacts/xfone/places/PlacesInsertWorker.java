/*
 * Stores a looked-up place in the PlacesData table in the background, keyed by phone number,
 * inserting a row or updating an existing one. enqueue serializes a PlaceInfo to JSON under
 * places_data_key and queues a one-time work request. doWork later reads that string back, finds
 * the rows whose phone_number equals the query, and then either inserts a new row or updates the
 * first match.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.places;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;

import java.util.List;

import app.places.PlaceInfo;

import timber.log.Timber;

public class PlacesInsertWorker extends Worker {


    public static void enqueue(Context context, PlaceInfo placeInfo) {
        Gson gson = new Gson();
        String placesJson =  gson.toJson(placeInfo);
        Data inputData = new Data.Builder()
                .putString("places_data_key", placesJson)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PlacesInsertWorker.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    @Override
    public Worker.Result doWork() {
        try {
            Data inputData = getInputData();
            // The key must match the one written by enqueue, or the string comes back empty and
            // the lookup below fails.
            String placesJson =  inputData.getString("places_data_key");
            Gson gson = new Gson();
            PlaceInfo placeInfo = gson.fromJson(placesJson, PlaceInfo.class);


            List<PlacesData> list = SugarRecord.find(PlacesData.class,
                    "phone_number = ?", placeInfo.query);

            // When several rows share the number, only the first returned row is updated and the
            // others are left as they are.
            if (list == null || list.size() == 0) {
                PlacesData placesData = new PlacesData();
                placesData.setPhoneNumber(placeInfo.query);
                placesData.setPlaceName(placeInfo.placeName);
                placesData.setPlaceId(placeInfo.placeId);
                placesData.setDetailsResolved(placeInfo.detailsResolved);
                // Address and rating are copied only for resolved details, so a new row without
                // details leaves them unset.
                if (placeInfo.detailsResolved) {
                    placesData.setAddress(placeInfo.address);
                    placesData.setRating(placeInfo.rating);
                }
                placesData.save();
            } else {
                // update
                PlacesData placesData = list.get(0);
                placesData.setPlaceName(placeInfo.placeName);;
                placesData.setPlaceId(placeInfo.placeId);;
                // An update never clears detailsResolved, so a result without details keeps the
                // stored address, rating and flag, while the name and place id are always
                // overwritten.
                if (placeInfo.detailsResolved) {
                    placesData.setDetailsResolved(true);
                    placesData.setAddress(placeInfo.address);
                    placesData.setRating(placeInfo.rating);
                }
                placesData.save();
            }

        } catch (Exception err) {
            Timber.w(err);
        }
        // Success is returned even after an exception, which is only logged, so WorkManager never
        // retries this request.
        return Result.success();
    }

    public PlacesInsertWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
