package app.places;

/**
 * Mutable holder shared between currentPlace and the cache; a rating of 0.0 means none.
 */
public class PlaceInfo {
    public String placeId = null;
    public String placeName = null;
    public String address = null;
    public String query = null;
    public double rating = 0.0d;
    public boolean detailsResolved = false;
    public boolean fromCache = false;
    /**
     * A place the business search found (not a contact); the call screens show its business card.
     */
    public boolean isBusiness = false;
    /**
     * The caller's contact id, the key its photo is loaded by, or -1 without a photo.
     */
    public long photoId = -1;
    public long timestamp = 0;

    public PlaceInfo() {
    }
}
