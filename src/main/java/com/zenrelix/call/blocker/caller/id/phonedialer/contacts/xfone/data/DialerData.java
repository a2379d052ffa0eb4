/*
 * Carries the state of one dialed or received call: the number in raw and processed form, country
 * and continent codes, contact id and name, a timestamp, and flags about recording, music,
 * call-receiver origin and Bluetooth. It is passed between components as a Parcel via the
 * generated DialerData$$Parcelable, which writes and reads every one of its 13 fields.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import org.parceler.Parcel;

/**
 * The generated DialerData$$Parcelable reads and writes these fields directly from the same
 * package, so they must stay non-private and each new field must be added to its write and read.
 */
@Parcel
public class DialerData {
    /**
     * All five start as null unless set; the five-argument constructor fills only rawNumber,
     * number and countryCode of these.
     */
    String rawNumber, number, countryCode, continentCode, contactId;
    /**
     * 0 marks no time set, which is also what the no-argument constructor leaves.
     */
    long timestamp = 0;
    boolean alwaysRecordCall = false;
    boolean recordingInProgress = false;
    String name;
    boolean isMusicActive = false;
    boolean fromCallReceiver = false;
    String numberFromCallReceiver;
    boolean enableBtAfterCallIntercept = false;

    /**
     * Used by DialerData$$Parcelable.read, which then fills every field from the parcel.
     */
    public DialerData() {
    }

    /**
     * Leaves continentCode, contactId, name and numberFromCallReceiver null and the other flags
     * false.
     */
    public DialerData(String rawNumber, String number, String countryCode, long timestamp,
                      boolean alwaysRecordCall) {
        this.rawNumber = rawNumber;
        this.number = number;
        this.countryCode = countryCode;
        this.timestamp = timestamp;
        this.alwaysRecordCall = alwaysRecordCall;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContinentCode() {
        return continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberFromCallReceiver() {
        return numberFromCallReceiver;
    }

    public String getRawNumber() {
        return rawNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isAlwaysRecordCall() {
        return alwaysRecordCall;
    }

    public boolean isEnableBtAfterCallIntercept() {
        return enableBtAfterCallIntercept;
    }

    public boolean isFromCallReceiver() {
        return fromCallReceiver;
    }

    public boolean isMusicActive() {
        return isMusicActive;
    }

    public boolean isRecordingInProgress() {
        return recordingInProgress;
    }

    public void setAlwaysRecordCall(boolean alwaysRecordCall) {
        this.alwaysRecordCall = alwaysRecordCall;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContinentCode(String continentCode) {
        this.continentCode = continentCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEnableBtAfterCallIntercept(boolean enableBtAfterCallIntercept) {
        this.enableBtAfterCallIntercept = enableBtAfterCallIntercept;
    }

    public void setFromCallReceiver(boolean fromCallReceiver) {
        this.fromCallReceiver = fromCallReceiver;
    }

    /**
     * Sets the isMusicActive field, whose getter is also named isMusicActive.
     */
    public void setMusicActive(boolean musicActive) {
        isMusicActive = musicActive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNumberFromCallReceiver(String numberFromCallReceiver) {
        this.numberFromCallReceiver = numberFromCallReceiver;
    }

    public void setRawNumber(String rawNumber) {
        this.rawNumber = rawNumber;
    }

    public void setRecordingInProgress(boolean recordingInProgress) {
        this.recordingInProgress = recordingInProgress;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
