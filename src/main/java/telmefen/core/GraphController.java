/*
 * Drives the SDK: init loads settings, opens the event database, loads remote config and starts
 * attribution work, and sendEvent turns a call into an EventData that scheduleSend stores as an
 * EventRecord. Storing runs on a worker thread through saveAndSend and trySendQueued, which upload
 * the whole stored queue with sendEventsBatch once it holds at least batchSize records. A
 * debounced EventFlushTask uploads whatever remains after queueEmptySeconds without new events.
 * The SdkSettings.flushing flag, set under this class's lock, keeps both callers from starting an
 * upload while another is in flight.
 */
package telmefen.core;

import android.content.Context;

import com.calldorado.telmefen.sdk.database.event.EventsDBHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.room.Room;

import com.android.installreferrer.api.InstallReferrerClient;

import database.EventDatabase;
import database.EventRecord;

import client.ApiClientHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.StatsSdk;
import types.EventSource;
import api.ApiService;
import meta.ReportBuilder;
import payload.EventBatch;
import payload.EventItem;
import attribution.AdvertiserIdCallback;
import attribution.AttributionHelper;
import attribution.AttributionHelper.AttributionSource;
import attribution.EventUtils;
import attribution.ReferrerCallback;
import attribution.ReferrerStateListener;

//This includes all the logic flow of the sdk.
public final class GraphController
{

	/**
	 * Must run before sendEvent, which reports onNotInitialized until SdkSettings.init has set
	 * ready. eventCallback_ must be non-null when context_ is null or params_ has more than 30
	 * entries, since it is called on those paths.
	 */
	public static synchronized void init(Context context_, String appKey_, String sdkVersion_,
	                               HashMap<String, String> params_, StatsSdk.EventCallback eventCallback_,
	                               StatsSdk.ConfigCallback configCallback_)
	{
		if(context_ == null)
		{
			eventCallback_.onNotInitialized();
			return;
		}

		Context context = context_.getApplicationContext();
		SdkSettings pref = SdkSettings.INSTANCE;
		// Only the first call with a non-null context does any work; later calls return here.
		if(pref.initialized == true )
			return;
		pref.initialized = true;
		SdkSettings.INSTANCE.init(context, appKey_, sdkVersion_);
		// handshakeDone has just been loaded from preferences by the line above, so initial
		// parameters are accepted only before the first handshake; 31 or more are rejected through
		// onTooManyParams and none are kept.
		if(params_ != null && (!pref.handshakeDone))
		{
			if(params_.size() <= 30)
			{
				SdkSettings.INSTANCE.eventParams = params_;
			}
			else
			{
				eventCallback_.onTooManyParams();
			}
		}

		// Room drops and recreates the tables when no migration covers the stored schema version,
		// so queued events can be lost on such an upgrade.
		EventDatabase.INSTANCE.holder = ((EventsDBHolder)Room.databaseBuilder(context, EventsDBHolder.class, "dora_events").addMigrations(
				EventDatabase.migrations).fallbackToDestructiveMigration().build());

		RemoteConfig remoteConfig = RemoteConfig.INSTANCE;
		// context and listener must be set before load, which opens SharedPreferences through the
		// context and may call the listener.
		synchronized(remoteConfig)
		{
			remoteConfig.context = context;
			remoteConfig.listener = configCallback_;
			remoteConfig.load(false);
		}
		ApiClientHolder holder = ApiClientHolder.INSTANCE;

		long nowTime;
		if(pref.handshakeDone)
		{
			boolean shouldGetReferrer;
			boolean shouldGetAdvertiserId;
			shouldGetReferrer = pref.shouldRequestReferrer;
			shouldGetAdvertiserId = pref.shouldRequestAdvertiserId;
			boolean shouldPatchReferrer;
			boolean shouldPatchAdvertiserId;
			boolean shouldPatchPlatform;
			shouldPatchReferrer = pref.shouldPatch(AttributionSource.REFERRER);
			shouldPatchAdvertiserId = pref.shouldPatch(AttributionSource.ADVERTISER_ID);
			shouldPatchPlatform = pref.shouldPatch(
					AttributionSource.PLATFORM);
			// For the referrer and the advertiser id, a pending request takes precedence over a
			// pending patch; the platform patch is checked on its own.
			if(shouldGetReferrer)
			{

				ReferrerCallback _callback = new ReferrerCallback();
				InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
				referrerClient.startConnection(new ReferrerStateListener(referrerClient ,
				                                           _callback));

			}
			else if(shouldPatchReferrer)
			{
				AttributionHelper.sendPatch(
						AttributionSource.REFERRER);
			}
			if(shouldGetAdvertiserId)
			{
				AdvertiserIdCallback callback_ = new AdvertiserIdCallback();
				EventUtils.fetchAdvertiserId(context, callback_);

			}
			else if(shouldPatchAdvertiserId)
			{
				AttributionHelper.sendPatch(
						AttributionSource.ADVERTISER_ID);
			}
			if(shouldPatchPlatform)
			{
				AttributionHelper.sendPatch(
						AttributionSource.PLATFORM);
			}
		}
		else
		{
			// Before the first handshake, createClient is called instead of any request or patch.
			AttributionHelper.createClient(context);
		}

		long timeyWimey = System.currentTimeMillis();
		// Config is fetched once its minimum life has passed: with both stored values at their
		// default 0, any current time is larger, so a fresh install always fetches.
		if(timeyWimey > (pref.configRequestTime + pref.minConfigLifeMillis))
		{
			nowTime = 1;
		}
		else
		{
			nowTime = 0;
		}

		if(nowTime == 1)
		{
			AttributionHelper.fetchConfig();
		}
	}


	
	public static void sendEvent(String event_, final String category_, EventSource eventSource_, int priorty_,
	                      HashMap<String, String> params_, StatsSdk.EventCallback callback_)
	{
        List<EventData> events= new ArrayList<>();
		SdkSettings pref = SdkSettings.INSTANCE;
		boolean notReady;
		if(pref.ready)
		{
			notReady = false;
		}
		else
		{
			notReady = true;
		}

		if(notReady)
		{
			callback_.onNotInitialized();
		}
		else
		{
			// A true result from validateEvent means the event is rejected and nothing is queued.
			if(EventUtils.validateEvent(event_, category_, callback_))
			{
				return;
			}
			if(pref.isEventAllowed(event_))
			{
				EventData eventData = new EventData(event_, category_, eventSource_, priorty_, params_);
				events.add(eventData);
				scheduleSend(events, callback_);
			}
			else
			{
				callback_.onEventNotAllowed(event_);
			}
		}
	}



	/**
	 * Callers set SdkSettings.flushing to true before calling; each callback path below clears it
	 * again.
	 */
	public static synchronized void sendEventsBatch(List<EventRecord> events_)
	{
		SdkSettings pref = SdkSettings.INSTANCE;
		EventsDBHolder eventDb = EventDatabase.INSTANCE.holder;
		final List<EventRecord> sentEvents = events_;
		final SdkSettings settings = pref;
		List<EventItem> items = EventUtils.convertEvents(events_);
		ApiClientHolder holder = ApiClientHolder.INSTANCE;

		ApiService service = holder.service;
		String app_key = pref.sdkKey;

        ReportBuilder builder = new ReportBuilder();

		EventBatch requestBody = new EventBatch(builder, items);


		service.sendStats(settings.statsEndpointUrl, app_key, requestBody).enqueue((new Callback<Void>()
		{
			@Override
			public final void onResponse(Call<Void> call_, Response<Void> res_)
			{
                // Retrofit on Android delivers callbacks on the main thread and Room rejects
                // database access there by default, so the delete runs on a one-off worker thread
                // that is shut down after taking the task.
                ExecutorService exec = Executors.newSingleThreadExecutor();
                exec.execute(() -> er(res_, eventDb, sentEvents, settings));
                //释放线程
                exec.shutdown();
			}

			private void er(Response<Void> res_, EventsDBHolder eventDb_,
			                List<EventRecord> events_,
			                SdkSettings pref_)
			{

				try
				{
					// Only a successful response removes the sent records; an error response
					// leaves them stored, so the next flush sends them again.
					if(res_.isSuccessful())
					{
						eventDb_.eventDao().delete(events_);
					}

					pref_.flushing = false;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					pref_.flushing = false;
					StatsSdk.logError("DORA_ERROR", "e", "retrofit, send event response", e);

				}
			}

			@Override
			public final void onFailure(Call<Void> call_, Throwable t_)
			{
				pref.flushing = false;
			}
		}));
	}



	/**
	 * Called from saveAndSend after events_ has already been inserted, so every rejection below
	 * leaves those records in the database. Returns at once while another upload holds the
	 * flushing flag.
	 */
	public static synchronized void trySendQueued(List<EventRecord> events_, StatsSdk.EventCallback callback_)
	{

		SdkSettings pref = SdkSettings.INSTANCE;
		EventsDBHolder eventDb = EventDatabase.INSTANCE.holder;
		if(pref.flushing == true)
		{
			return;
		}
		else
		{
			pref.flushing = true;
			long timeyWimey = System.currentTimeMillis();
			eventDb.eventDao().deleteExpired(timeyWimey);
			boolean dailyLimit = EventUtils.checkDailyLimit(events_.size());
			if(dailyLimit == false)
			{
				// A single call may add at most 50 records; for each accepted call the daily
				// counter grows by events_.size().
				if(events_.size() <= 50)
				{
					pref.setEventsToday(pref.eventsToday + events_.size());
					List queued = eventDb.eventDao().getAll();
					// The whole stored queue is sent only when it reaches batchSize: with
					// batchSize 5 and 3 stored records nothing is sent, and the flush timer picks
					// them up later.
					if(queued.size() != 0 && queued.size() >= pref.batchSize)
					{
						sendEventsBatch(queued);
					}
					else
					{
						pref.flushing = false;
					}
				}
				else
				{
					callback_.onTooManyEvents();
					pref.flushing = false;
				}
			}
			else
			{
				callback_.onDailyLimitReached();
				pref.flushing = false;
			}
		}
	}


	/**
	 * Runs on the worker thread started by scheduleSend; any exception from the insert or the send
	 * attempt is logged and not passed to callback_.
	 */
	public static void saveAndSend(List events_, StatsSdk.EventCallback callback_)
	{
		try
		{
		SdkSettings pref = SdkSettings.INSTANCE;
		EventsDBHolder eventDb = EventDatabase.INSTANCE.holder;

			eventDb.eventDao().insert(events_);
			trySendQueued(events_, callback_);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			StatsSdk.logError("DORA_ERROR", "e", "send event, saving event in DB and sending", e);

		}
	}




	public static void scheduleSend(List<EventData> events_, StatsSdk.EventCallback callback_)
	{
		SdkSettings pref = SdkSettings.INSTANCE;
		// Restarting the timer on each call debounces the flush: EventFlushTask runs only after
		// queueEmptySeconds (default 60) pass without a new event. A cancelled Timer accepts no
		// new tasks, hence the fresh instance.
		pref.flushTimer.cancel();
		pref.flushTimer = new Timer();
		EventFlushTask task = new EventFlushTask();
		pref.flushTimer.schedule(task, ((long)pref.queueEmptySeconds) * 1000);
        List eventRecords = new ArrayList();
        final List queuedRecords = eventRecords;
        final Iterator cacheIt = events_.iterator();

        while(cacheIt.hasNext())
        {
             EventData cached = (EventData) cacheIt.next();

            long timeyWimey = System.currentTimeMillis();
            EventRecord record = new EventRecord();
            record.title = cached.eventName;
            record.type = cached.eventCategory;
            record.priority = cached.priority;
            record.timestamp = timeyWimey;
            // Records expire about three months after creation
            record.ttl = timeyWimey + 7889400000L;
            record.appVersion = pref.configVersion;
            if(!cached.params.isEmpty())
            {
                HashMap params = cached.params;
                StringBuilder stringBuilder = new StringBuilder();

                // Each entry is written as a quoted key and value followed by a comma, in HashMap
                // order: {a=1, b=2} gives "a":"1","b":"2", with the trailing comma kept.
                Iterator entryIt = ((Map)params).entrySet().iterator();

                while(entryIt.hasNext())
                {
                     Object next = entryIt.next();
                     Map.Entry entry = (Map.Entry<?, ?>)next;
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    stringBuilder.append("\"");
                    stringBuilder.append(key);
                    stringBuilder.append("\"");
                    stringBuilder.append(":");
                    stringBuilder.append("\"");
                    stringBuilder.append(value);
                    stringBuilder.append("\"");
                    stringBuilder.append(",");
                }
                record.data = stringBuilder.toString();
            }
            eventRecords.add(record);
        }

        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(() -> saveAndSend(queuedRecords, callback_));
        //释放线程
        exec.shutdown();



	}

}
