package app.recording;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactData;

/**
 * A contact lookup started for one call-log row: the row position and the contact data found.
 */
public class ContactLookupResult {
    public final int position;
    public final ContactData contactData;

    public ContactLookupResult(int position, ContactData contactData) {
        this.position = position;
        this.contactData = contactData;
    }

    public int getPosition() {
        return position;
    }

    public ContactData getContactData() {
        return contactData;
    }
}
