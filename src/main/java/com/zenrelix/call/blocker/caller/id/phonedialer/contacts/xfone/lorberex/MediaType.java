/*
 * Maps the integer media codes stored on themes to enum constants and back; fromValue turns any
 * code other than 1, 2 or 3 into NOT_SET.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

public enum MediaType {
    NOT_SET(-1),
    IMAGE(1),
    ANIMATED_GIF(2),
    VIDEO(3);

    public int value;

    MediaType(int value) {
        this.value = value;
    }

    public static MediaType fromValue(int value) {
        switch (value) {
        case 1:
            return IMAGE;
        case 2:
            return ANIMATED_GIF;
        case 3:
            return VIDEO;
        }
        return NOT_SET;
    }

    public int getValue() {
        return value;
    }
}
