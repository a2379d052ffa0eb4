/*
 * Wraps a DialerData so it can travel in a Parcel, reading and writing its fields directly in one
 * fixed order. write puts an identity key before the fields, so an instance already written in the
 * same IdentityCollection is written again as its key alone; read reverses this, returning the
 * earlier object when it meets a known key. CREATOR rebuilds a wrapper from a parcel, and
 * getParcel returns the wrapped object.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DialerData$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData> {
    private com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData dialerData$$0;

    /**
     * Each createFromParcel starts a fresh IdentityCollection, so shared identities are resolved
     * only within one parcel.
     */
    public static final android.os.Parcelable.Creator<DialerData$$Parcelable> CREATOR = new Creator<DialerData$$Parcelable>() {
        public com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData$$Parcelable createFromParcel(Parcel parcel) {
            return new com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData$$Parcelable[] newArray(int size) {
            return new com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData$$Parcelable[size];
        }
    };

    public DialerData$$Parcelable(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData dialerData$$2) {
        dialerData$$0 = dialerData$$2;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(dialerData$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData dialerData$$1, Parcel parcel, int flags, org.parceler.IdentityCollection identityCollection$$0) {
        // -1 means the instance has not been written yet in this collection.
        int identity = identityCollection$$0.getKey(dialerData$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put assigns the key that read will use; then the 13 fields follow, and their order must
        // match read exactly, since a field added or moved on one side only shifts every later
        // read.
        parcel.writeInt(identityCollection$$0.put(dialerData$$1));
        // Booleans go as int 1 or 0 and come back true only for 1.
        parcel.writeInt(dialerData$$1.alwaysRecordCall ? 1 : 0);
        parcel.writeString(dialerData$$1.contactId);
        parcel.writeString(dialerData$$1.numberFromCallReceiver);
        parcel.writeString(dialerData$$1.number);
        parcel.writeString(dialerData$$1.countryCode);
        parcel.writeInt(dialerData$$1.recordingInProgress ? 1 : 0);
        parcel.writeString(dialerData$$1.name);
        parcel.writeInt(dialerData$$1.fromCallReceiver ? 1 : 0);
        parcel.writeInt(dialerData$$1.enableBtAfterCallIntercept ? 1 : 0);
        parcel.writeInt(dialerData$$1.isMusicActive ? 1 : 0);
        parcel.writeString(dialerData$$1.rawNumber);
        parcel.writeLong(dialerData$$1.timestamp);
        parcel.writeString(dialerData$$1.continentCode);
    }

    public static com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData read(Parcel parcel, org.parceler.IdentityCollection identityCollection$$2) {
        // The key comes first, as written by write.
        int identity = parcel.readInt();
        if (identityCollection$$2.containsKey(identity)) {
            // A key that is known but still marked reserved is refused with an exception rather
            // than returned.
            if (identityCollection$$2.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData) identityCollection$$2.get(identity);
        }
        // Reserving a slot before reading fields, then storing the new object in it at once, lets
        // nested references met during the read find this instance.
        int index = identityCollection$$2.reserve();
        com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData dialerData$$0 = new com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData();
        identityCollection$$2.put(index, dialerData$$0);
        dialerData$$0.alwaysRecordCall = parcel.readInt() == 1;
        dialerData$$0.contactId = parcel.readString();
        dialerData$$0.numberFromCallReceiver = parcel.readString();
        dialerData$$0.number = parcel.readString();
        dialerData$$0.countryCode = parcel.readString();
        dialerData$$0.recordingInProgress = parcel.readInt() == 1;
        dialerData$$0.name = parcel.readString();
        dialerData$$0.fromCallReceiver = parcel.readInt() == 1;
        dialerData$$0.enableBtAfterCallIntercept = parcel.readInt() == 1;
        dialerData$$0.isMusicActive = parcel.readInt() == 1;
        dialerData$$0.rawNumber = parcel.readString();
        dialerData$$0.timestamp = parcel.readLong();
        dialerData$$0.continentCode = parcel.readString();
        // Also files the object under the key read from the parcel, so a later occurrence of the
        // same key returns this instance.
        identityCollection$$2.put(identity, dialerData$$0);
        return dialerData$$0;
    }

    @Override
    public com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.DialerData getParcel() {
        return dialerData$$0;
    }
}
