/*
 * Lets a GraphColors travel in an Android Parcel by writing and reading its seven colour ints in
 * one fixed order. write gives each instance an identity key from an IdentityCollection. If that
 * instance was already written with the same collection, write stores only its key, and read
 * returns the earlier instance for a known key. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, so instances are shared only within a single write or read.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GraphColors$$Parcelable
    implements Parcelable, ParcelWrapper<GraphColors>
{
  /**
   * Rebuilds the wrapper from a parcel, reading the wrapped colours with a new, empty identity
   * map.
   */
  public static final Creator<GraphColors$$Parcelable> CREATOR = new Creator<GraphColors$$Parcelable>()
  {
    @Override
    public GraphColors$$Parcelable createFromParcel(Parcel parcel)
    {
      return new GraphColors$$Parcelable(GraphColors$$Parcelable.read(parcel, new IdentityCollection()));
    }
    
    @Override
    public GraphColors$$Parcelable[] newArray(int size)
    {
      return new GraphColors$$Parcelable[size];
    }
  };
  private GraphColors graphColors$$0;
  
  public GraphColors$$Parcelable(GraphColors colors)
  {
    graphColors$$0 = colors;
  }
  
  /**
   * Reads the identity key first. A known key that is still only reserved refers back to an object
   * that is being built, and that loop cannot be resolved. The reservation is stored before the
   * fields are read so that such a reference hits this check. The finished instance is then stored
   * under the written key.
   */
  public static GraphColors read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity))
    {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (GraphColors)identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    GraphColors colors = new GraphColors();
    identityMap.put(reservation, colors);
    // The order here must match write exactly, because these are bare ints with no tags: swapping
    // two lines would silently exchange colours.
    colors.colorBackground = parcel.readInt();
    colors.colorGridLine = parcel.readInt();
    colors.colorPointCircleShadow = parcel.readInt();
    colors.colorNumberOfCalls = parcel.readInt();
    colors.colorGridText = parcel.readInt();
    colors.colorLine = parcel.readInt();
    colors.colorDate = parcel.readInt();
    identityMap.put(identity, colors);
    return colors;
  }
  
  public static void write(GraphColors colors, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // getKey gives -1 for an instance not yet in the map, so only a repeat write takes the short
    // path.
    int identity = identityMap.getKey(colors);
    if (identity != -1)
    {
      parcel.writeInt(identity);
      return;
    }
    parcel.writeInt(identityMap.put(colors));
    parcel.writeInt(colors.colorBackground);
    parcel.writeInt(colors.colorGridLine);
    parcel.writeInt(colors.colorPointCircleShadow);
    parcel.writeInt(colors.colorNumberOfCalls);
    parcel.writeInt(colors.colorGridText);
    parcel.writeInt(colors.colorLine);
    parcel.writeInt(colors.colorDate);
  }
  
  @Override
  public GraphColors getParcel()
  {
    return graphColors$$0;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(graphColors$$0, parcel, flags, new IdentityCollection());
  }
}
