/*
 * A Callable that loads the PlacesData for one phone number through PlacesManager.loadPlaceFromDb
 * and pairs it with the int given at construction.
 */
package app.recording;

import app.places.PlacesManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;

import java.util.concurrent.Callable;

public class PlaceLookupTask implements Callable<PlaceRank> {
    public final String phoneNumber;
    public final int limit;

    public PlaceLookupTask(String phoneNumber, int i) {
        this.phoneNumber = phoneNumber;
        this.limit = i;
    }

    @Override
    public PlaceRank call() {
        PlacesData place = PlacesManager.loadPlaceFromDb(phoneNumber);
        // The stored limit value becomes the rank of the returned PlaceRank.
        return new PlaceRank(place, limit);
    }
}
