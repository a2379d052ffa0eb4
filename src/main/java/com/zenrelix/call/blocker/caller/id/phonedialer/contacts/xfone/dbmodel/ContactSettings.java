/*
 * Holds per-number settings in the contact_settings table: always-ring and blocked flags, a theme
 * id stored under call_theme_id, and a SIM choice, with phone_number marked unique. Each of the
 * three filled constructors sets the number plus one group of these, leaving the rest at their
 * defaults of false or 0.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel;

import com.orm.SugarRecord;

import com.orm.dsl.Column;
import com.orm.dsl.Table;
import app.annotations.Transient;
import com.orm.dsl.Unique;

@Table(name = "contact_settings")
public class ContactSettings extends SugarRecord {
    @Transient
    @Column(name = "phone_number")
    @Unique
    String phoneNumber = "";

    @Transient
    @Column(name = "always_ring")
    boolean alwaysRing = false;

    @Transient
    @Column(name = "blocked")
    boolean blocked = false;

    @Transient
    @Column(name = "call_theme_id")
    Integer lorbeRexId = 0;

    @Transient
    @Column(name = "sim_for_calls")
    int simForCalls = 0;

    public ContactSettings() {

    }

    public ContactSettings(String phoneNumber, boolean alwaysRing,
                           boolean blocked) {
        this.phoneNumber = phoneNumber;
        this.alwaysRing = alwaysRing;
        this.blocked = blocked;
    }

    /**
     * A call like new ContactSettings(number, 2) resolves here through boxing and sets
     * lorbeRexId. To set the SIM instead, the int must come first.
     */
    public ContactSettings(String phoneNumber, Integer lorbeRexId) {
        this.phoneNumber = phoneNumber;
        this.lorbeRexId = lorbeRexId;
    }

    public ContactSettings(int simForCalls, String phoneNumber) {
        this.simForCalls = simForCalls;
        this.phoneNumber = phoneNumber;
    }

    public Integer getLorbeRexId() {
        return lorbeRexId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getSimForCalls() {
        return simForCalls;
    }

    public boolean isAlwaysRing() {
        return alwaysRing;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setAlwaysRing(boolean alwaysRing) {
        this.alwaysRing = alwaysRing;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setLorbeRexId(Integer lorbeRexId) {
        this.lorbeRexId = lorbeRexId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSimForCalls(int simForCalls) {
        this.simForCalls = simForCalls;
    }
}
