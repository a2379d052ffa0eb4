package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LongFormatterTest {

    @Test
    public void eachLongGivesItsOwnFixedString() {
        assertEquals(LongFormatter.format(176735494325709926L), LongFormatter.format(176735494325709926L));
        assertNotEquals(LongFormatter.format(176735494325709926L), LongFormatter.format(176735434196167782L));
    }
}
