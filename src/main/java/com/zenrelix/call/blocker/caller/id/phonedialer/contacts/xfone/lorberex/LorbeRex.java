/*
 * Holds the record that ContactThemeLoader produces and the in-call screen is themed with: image
 * and thumbnail URIs, video paths, a type code, flags and labels. Every field is boxed or a
 * String, so any of them can be null. LorbeRex$$Parcelable reads and writes the package-private
 * fields directly, so a new field is carried over only if that class handles it.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import org.parceler.Parcel;

/**
 * Marks the class for Parceler, which moves it through LorbeRex$$Parcelable.
 */
@Parcel
public class LorbeRex
{
    Integer id;
    String imageUri;
    String thumbUri;
    String lorbeRexVideo;
    String incomingVideo;
    String outgoingVideo;
    Integer free;
    Integer type;
    Integer popularity;
    String category;
    String tag;
    Boolean whiteBackground;

    /**
     * Order here differs from the field order: lorbeRexVideo comes before incomingVideo, thumbUri
     * is sixth, and type comes before free. Callers pass the values by position.
     */
    public LorbeRex(Integer id, String imageUri, String lorbeRexVideo, String incomingVideo, String outgoingVideo, String thumbUri, Integer type, Integer popularity, Integer free, String tag, String category, Boolean whiteBackground)
    {
        this.id = id;
        this.incomingVideo = incomingVideo;
        this.outgoingVideo = outgoingVideo;
        this.imageUri = imageUri;
        this.lorbeRexVideo = lorbeRexVideo;
        this.thumbUri = thumbUri;
        this.type = type;
        this.popularity = popularity;
        this.free = free;
        this.tag = tag;
        this.category = category;
        this.whiteBackground = whiteBackground;
    }

    public String getLorbeRexVideo()
    {
        return lorbeRexVideo;
    }

    public String getCategory()
    {
        return category;
    }

    /**
     * Converts the raw type code through MediaType.fromValue; getType still returns the raw value.
     */
    public MediaType getEnumType()
    {
        return MediaType.fromValue(type);
    }

    public Integer getFree()
    {
        return free;
    }

    public Integer getId()
    {
        return id;
    }

    public String getImageUri()
    {
        return imageUri;
    }

    public String getIncomingVideo()
    {
        return incomingVideo;
    }

    public String getOutgoingVideo()
    {
        return outgoingVideo;
    }

    public Integer getPopularity()
    {
        return popularity;
    }

    public String getTag()
    {
        return tag;
    }

    public String getThumbUri()
    {
        return thumbUri;
    }

    public Integer getType()
    {
        return type;
    }

    /**
     * True only for id 1 or 2. Comparing through equals avoids unboxing, so a null id returns
     * false instead of throwing. Example: id 2 gives true, while 3 or null gives false.
     */
    public boolean isDefaulTheme() {
        return Integer.valueOf(1).equals(getId()) || Integer.valueOf(2).equals(getId());
    }

    /**
     * Returns the boxed value, which can be null; a caller that unboxes it would throw.
     */
    public Boolean isWhiteBackground()
    {
        return whiteBackground;
    }

    /**
     * Setters replace the field in place without checking the value.
     */
    public void setLorbeRexVideo(String lorbeRexVideo)
    {
        this.lorbeRexVideo = lorbeRexVideo;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setFree(Integer free)
    {
        this.free = free;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setImageUri(String imageUri)
    {
        this.imageUri = imageUri;
    }

    public void setIncomingVideo(String incomingVideo)
    {
        this.incomingVideo = incomingVideo;
    }

    public void setOutgoingVideo(String outgoingVideo)
    {
        this.outgoingVideo = outgoingVideo;
    }

    public void setPopularity(Integer popularity)
    {
        this.popularity = popularity;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setThumbUri(String thumbUri)
    {
        this.thumbUri = thumbUri;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public void setWhiteBackground(Boolean whiteBackground)
    {
        this.whiteBackground = whiteBackground;
    }

    @Override
    public String toString()
    {
        // Lists all twelve fields and quotes the strings, so a null string prints as 'null'.
        return "LorbeRex{" +
                "id=" + id +
                ", imageUri='" + imageUri + '\'' +
                ", thumbUri='" + thumbUri + '\'' +
                ", lorbeRexVideo='" + lorbeRexVideo + '\'' +
                ", incomingVideo='" + incomingVideo + '\'' +
                ", outgoingVideo='" + outgoingVideo + '\'' +
                ", free=" + free +
                ", type=" + type +
                ", popularity=" + popularity +
                ", category='" + category + '\'' +
                ", tag='" + tag + '\'' +
                ", whiteBackground=" + whiteBackground +
                '}';
    }
}
