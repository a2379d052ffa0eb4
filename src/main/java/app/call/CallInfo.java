/*
 * Mutable holder for one call record: duration, timestamp, an int type, number, name, label, a
 * last-updated value and a blocked flag, all public fields, with setters that store their argument
 * as given and check nothing.
 */
package app.call;

public class CallInfo
{
    public long duration;

    public long timestamp;

    public int type;

    public String number;

    public String name;

    public String label;

    public long lastUpdated;

    public boolean blocked;

    /**
     * Leaves every field at its Java default until set: 0 for the numeric fields, null for the
     * strings and false for blocked.
     */
    public CallInfo()
    {}

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getLastUpdated()
    {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated)
    {
        this.lastUpdated = lastUpdated;
    }

    public boolean isBlocked()
    {
        return blocked;
    }

    public void setBlocked(boolean blocked)
    {
        this.blocked = blocked;
    }

    /**
     * number, name and label have setters but no getters, so callers read them through the public
     * fields.
     */
    public void setNumber(String number)
    {
        this.number = number;
    }
}
