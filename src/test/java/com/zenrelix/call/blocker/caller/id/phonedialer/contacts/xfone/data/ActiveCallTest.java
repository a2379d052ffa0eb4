package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActiveCallTest {
    /** What one list writes about the expanded row, another reads under its own names. */
    @Test
    public void eachNameOfAFactReadsWhatTheOtherWrote() {
        ActiveCall row = new ActiveCall();
        row.setPosition(7);
        row.setNumber("+441632960001");
        row.setBlocked(true);
        row.setLorbeRex(12);

        assertEquals(7, row.getIndex());
        assertEquals("+441632960001", row.getLabel());
        assertTrue(row.isSelected());
        assertEquals(Integer.valueOf(12), row.getCount());
        assertEquals(Integer.valueOf(12), row.getThemeId());
        assertEquals(Integer.valueOf(12), row.getLorbeRexId());

        row.setIndex(3);
        row.setLabel("+441632960002");
        row.setLorbeRexId(5);
        assertEquals(3, row.getPosition());
        assertEquals("+441632960002", row.getNumber());
        assertEquals(Integer.valueOf(5), row.getLorbeRex());
    }
}
