/*
 * Pairs a PlacesData entry with an int rank in final fields; PlaceLookupTask produces these.
 */
package app.recording;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.PlacesData;

public class PlaceRank {
    public final PlacesData place;
    public final int rank;

    public PlaceRank(PlacesData place, int rank) {
        this.place = place;
        this.rank = rank;
    }

    public PlacesData getPlace() {
        return place;
    }

    public int getRank() {
        return rank;
    }
}
