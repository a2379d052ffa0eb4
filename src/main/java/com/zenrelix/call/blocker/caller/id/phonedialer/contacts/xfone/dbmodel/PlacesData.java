/*
 * Caches place lookup results per phone number in the places_data table, with the number marked
 * unique. It has only a no-argument constructor, so callers fill it through setters or the public
 * fields, and the getters read those values back unchanged.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel;

import com.orm.SugarRecord;

import com.orm.dsl.Column;
import com.orm.dsl.Table;
import app.annotations.Transient;
import com.orm.dsl.Unique;

@Table(name = "places_data")
public class PlacesData extends SugarRecord {
    @Transient
    @Column(name = "phone_number")
    @Unique
    String phoneNumber = "";

    @Transient
    @Column(name = "place_id")
    public String placeId = "";

    @Transient
    @Column(name = "place__name")
    public String placeName = "";

    @Transient
    @Column(name = "details_resolved")
    public boolean detailsResolved = false;

    @Transient
    @Column(name = "address")
    public String address = null;

    @Transient
    @Column(name = "rating")
    public double rating = -1;

    public PlacesData() {

    }

    public String getAddress() {
        return address;
    }

    public boolean getDetailsResolved() {
        return detailsResolved;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public double getRating() {
        return rating;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDetailsResolved(boolean detailsResolved) {
        this.detailsResolved = detailsResolved;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
