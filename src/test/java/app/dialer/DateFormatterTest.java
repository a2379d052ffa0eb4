package app.dialer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateFormatterTest {
    @Test
    public void durationsShowWholeSecondsWithPaddedLowerUnits() {
        assertEquals("0s", DateFormatter.formatDuration(999));
        assertEquals("59s", DateFormatter.formatDuration(59_999));
        assertEquals("1m 05s", DateFormatter.formatDuration(65_000));
        assertEquals("1h 00m 00s", DateFormatter.formatDuration(3_600_000));
        assertEquals("1h 02m 05s", DateFormatter.format(Long.valueOf(3_725_000)));
    }
}
