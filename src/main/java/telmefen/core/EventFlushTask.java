/*
 * Timer task that uploads everything left in the event database once the delay set by
 * GraphController.scheduleSend runs out. It locks GraphController.class, the monitor that class's
 * static synchronized methods also use, so it never overlaps trySendQueued or sendEventsBatch; the
 * flushing flag it sets stays true until the upload callback clears it.
 */
package telmefen.core;

import com.calldorado.telmefen.sdk.database.event.EventsDBHolder;

import java.util.List;
import java.util.TimerTask;

import database.EventDatabase;
import database.EventRecord;
import attribution.EventUtils;

public final class EventFlushTask extends TimerTask
{
	@Override
	public final void run()
	{
		synchronized(GraphController.class)
		{
			SdkSettings prefs = SdkSettings.INSTANCE;
			EventsDBHolder eventDb = EventDatabase.INSTANCE.holder;
			if(!prefs.flushing)
			{
				prefs.flushing = true;
				long timestamp = System.currentTimeMillis();
				eventDb.eventDao().deleteExpired(timestamp);
				List<EventRecord> events;
				if(!EventUtils.checkDailyLimit(0) &&
						(events = eventDb.eventDao().getAll()).size() != 0)
				{
					GraphController.sendEventsBatch(events);
				}
				else
				{
					// No upload starts on this path, so flushing must be released here or every
					// later flush would be skipped.
					prefs.flushing = false;
				}
			}
		}
	}
}
