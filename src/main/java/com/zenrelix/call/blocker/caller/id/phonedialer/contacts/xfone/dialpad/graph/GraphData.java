/*
 * Carries a loaded list of per-day call stats plus a count. GraphView takes the days from it and
 * passes the whole object on to its listener.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import java.util.ArrayList;

public class GraphData
{

	public int count;
	public ArrayList<DayCallStats> days;

	public int getCount() {
		return count;
	}

	public ArrayList<DayCallStats> getDays() {
		return days;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDays(ArrayList<DayCallStats> days) {
		this.days = days;
	}
}
