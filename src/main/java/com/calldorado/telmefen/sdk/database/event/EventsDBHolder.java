/*
 * A Room database base type whose single abstract accessor hands out the DAO for stored events.
 */
package com.calldorado.telmefen.sdk.database.event;

import androidx.room.RoomDatabase;

public abstract class EventsDBHolder extends RoomDatabase {
    public abstract dao.EventDao eventDao();
}
