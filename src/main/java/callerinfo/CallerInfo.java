package callerinfo;

/**
 * Who is calling, as far as the contacts know: contact id (-1 when the number belongs to no
 * contact), the name to show and the contact photo URI (null without one). Without a contact the
 * name is the number itself. The timestamp is the time the info was resolved.
 */
public class CallerInfo {
    public final int contactId;
    public final String name;
    public final String photo;
    public final long timestamp;

    public CallerInfo(int contactId, String name, String photo) {
        this.contactId = contactId;
        this.name = name;
        this.photo = photo;
        this.timestamp = System.currentTimeMillis();
    }

    public int getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotoUri() {
        return photo;
    }

    public String getImageUrl() {
        return photo;
    }

    /**
     * The id the contact photo is loaded by (the contact id), or -1 when the contact has no photo.
     */
    public long getPhotoId() {
        return photo != null ? contactId : -1;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
