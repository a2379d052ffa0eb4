package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

/**
 * The contact found for one number, as ResultCache keeps it: contact id, display name and the
 * phone type and custom label that Phone.getTypeLabel turns into a row's label. With no contact
 * the name is the bare number itself, which the call-log adapters take as "no saved name".
 */
public class ContactData {
    public final int contactId;
    public final String name;
    public final int type;
    public final String label;

    public ContactData(int contactId, String name, int type, String label) {
        this.contactId = contactId;
        this.name = name;
        this.type = type;
        this.label = label;
    }

    public int getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
