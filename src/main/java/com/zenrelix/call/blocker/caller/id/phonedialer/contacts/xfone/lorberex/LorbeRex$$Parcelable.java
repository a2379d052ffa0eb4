/*
 * Moves a LorbeRex across an Android Parcel. The write and read methods handle the same fields in
 * the same fixed order, and each record begins with an identity key from an IdentityCollection.
 * Each boxed field is preceded by a marker, -1 for null and 1 for present, while strings are
 * written directly. When an instance has already been seen, only its key is written, and reading
 * that key returns the earlier object.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class LorbeRex$$Parcelable implements Parcelable, ParcelWrapper<LorbeRex> {

  /**
   * The wrapped instance, returned by getParcel.
   */
  private LorbeRex lorbeRex;

  public LorbeRex$$Parcelable(LorbeRex lorbeRex) {
    this.lorbeRex = lorbeRex;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts with a fresh IdentityCollection.
    write(lorbeRex, parcel, flags, new IdentityCollection());
  }

  public static void write(LorbeRex lorbeRex, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this instance has not been written yet; an instance that was already written is
    // stored as its key alone.
    int identity = identityMap.getKey(lorbeRex);
    if (identity != -1) {
     parcel.writeInt(identity); 
    } else {
    // The new key goes ahead of the fields so that read can register the instance under it.
    int newIdentity = identityMap.put(lorbeRex);
    parcel.writeInt(newIdentity);
    // Example: a null id writes -1, while id 7 writes 1 and then 7.
    if (lorbeRex.id == null) {
      parcel.writeInt(-1);
     } else {
      parcel.writeInt(1);
      parcel.writeInt(lorbeRex.id);
     }
    // Strings carry no marker because writeString records null itself.
    parcel.writeString(lorbeRex.imageUri);
    parcel.writeString(lorbeRex.lorbeRexVideo);
    parcel.writeString(lorbeRex.incomingVideo);
    parcel.writeString(lorbeRex.outgoingVideo);
    parcel.writeString(lorbeRex.thumbUri);
    if (lorbeRex.type == null) {
      parcel.writeInt(-1);
     } else {
      parcel.writeInt(1);
      parcel.writeInt(lorbeRex.type);
     }
    if (lorbeRex.popularity == null) {
      parcel.writeInt(-1);
     } else {
      parcel.writeInt(1);
      parcel.writeInt(lorbeRex.popularity);
     }
    if (lorbeRex.free == null) {
      parcel.writeInt(-1);
     } else {
      parcel.writeInt(1);
      parcel.writeInt(lorbeRex.free);
     }
    parcel.writeString(lorbeRex.tag);
    parcel.writeString(lorbeRex.category);
    if (lorbeRex.whiteBackground == null) {
      parcel.writeInt(-1);
     } else {
      parcel.writeInt(1);
      // Example: true writes 1 then 1, false writes 1 then 0, and null writes -1.
      parcel.writeInt(lorbeRex.whiteBackground ? 1 : 0);
     }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public LorbeRex getParcel() {
    return lorbeRex;
  }

  public static final Parcelable.Creator<LorbeRex$$Parcelable> CREATOR = new Parcelable.Creator<LorbeRex$$Parcelable>() {

    @Override
    public LorbeRex$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read also starts with a fresh IdentityCollection.
      return new LorbeRex$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public LorbeRex$$Parcelable[] newArray(int size) {
      return new LorbeRex$$Parcelable[size];
    }
  };

  public static LorbeRex read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A key seen before returns the object already built; a key that is reserved but not yet
    // filled means the object is still under construction, and that raises the loop exception.
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue."
                     + "  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
          }
         return (LorbeRex) identityMap.get(identity);
     }
    String incomingVideo;
    Boolean whiteBackground;
    String outgoingVideo;
    String thumbUri;
    String imageUri;
    Integer id;
    String tag;
    String lorbeRexVideo;
    Integer type;
    Integer popularity;
    String category;
    Integer free;
    // The slot is reserved before any field is read, so a nested reference back to this object is
    // detected.
    int reservation = identityMap.reserve();
    // Any negative marker reads as null, and any other marker is followed by the value.
    if (parcel.readInt() < 0) {
      id = null;
     } else {
      id = parcel.readInt();
     }
    // This must match the write order: id, imageUri, lorbeRexVideo, incomingVideo, outgoingVideo,
    // thumbUri, type, popularity, free, tag, category, whiteBackground.
    imageUri = parcel.readString();
    lorbeRexVideo = parcel.readString();
    incomingVideo = parcel.readString();
    outgoingVideo = parcel.readString();
    thumbUri = parcel.readString();
    if (parcel.readInt() < 0) {
      type = null;
     } else {
      type = parcel.readInt();
     }
    if (parcel.readInt() < 0) {
      popularity = null;
     } else {
      popularity = parcel.readInt();
     }
    if (parcel.readInt() < 0) {
      free = null;
     } else {
      free = parcel.readInt();
     }
    tag = parcel.readString();
    category = parcel.readString();
    if (parcel.readInt() < 0) {
      whiteBackground = null;
     } else {
      // Any value other than 1 reads as false.
      whiteBackground = parcel.readInt() == 1;
     }
    // Arguments are positional and follow the constructor's order, which differs from the order
    // the fields are declared.
    LorbeRex lorbeRex = new LorbeRex(id, imageUri, lorbeRexVideo, incomingVideo, outgoingVideo, thumbUri, type, popularity, free, tag, category, whiteBackground);
    // The object is stored both in the reserved slot and under the key read from the parcel.
    identityMap.put(reservation, lorbeRex);
    LorbeRex result = lorbeRex;
    identityMap.put(identity, result);
    return result;
  }
}
