/*
 * Process-wide settings singleton: public fields hold the current values, and most setters write
 * both the field and the preferences file with apply(), so the next init sees them. init loads
 * every persisted value and sets ready last, which sendEvent checks before queuing anything;
 * setters that touch prefs need init to have run. It also stores attribution values and pending
 * flags per AttributionSource, and owns the flush timer that GraphController.scheduleSend
 * replaces.
 */
package telmefen.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import device.SdkDeviceInfo;
import lombok.Getter;
import sdk.StatsSdk;
import attribution.AttributionHelper.AttributionSource;

public enum SdkSettings
{
	@SuppressLint("StaticFieldLeak") INSTANCE;
	public SharedPreferences prefs;

	
	@Getter
	public SdkDeviceInfo apiClient;
	public String sdkKey;
	public String sdkVersion;
	@Getter
	public String clientKey;
	public int dayNumber;
	public int eventsToday;
	public int batchSize;
	public int queueEmptySeconds;
	public long configRequestTime;
	public long minConfigLifeMillis;
	public String configVersion;
	public String campaignName;
	@Getter
	public String statsBaseUrl;
	public String statsEndpointUrl;
	public boolean shouldRequestReferrer;
	public boolean shouldRequestAdvertiserId;
	public boolean shouldPatchReferrer;
	public boolean shouldPatchAdvertiserId;
	public boolean shouldPatchPlatform;
	public boolean ready;
	public boolean handshakeDone;
	public List<String> eventWhitelist = new ArrayList<>();
	@Getter
	public HashMap<String, String> eventParams;
	@Getter
	public HashMap<String, String> configParams;
	public StatsSdk.ResultCallback pendingCallback;
	/**
	 * Set by GraphController.init to ignore repeat calls; volatile so other threads see the
	 * change.
	 */
	public volatile boolean initialized;
	/**
	 * True from the moment a flush or send attempt claims the queue until it is skipped or its
	 * upload ends; read and set to true under the GraphController class lock.
	 */
	public boolean flushing;
	public boolean configLoaded;

	public boolean sendingEnabled;


	public Timer flushTimer = new Timer();

	public final void init(Context context_, String appKey_, String sdkVersion_)
	{
		this.sdkKey = appKey_;
		this.sdkVersion = sdkVersion_;
		this.prefs = context_.getSharedPreferences("doraSdk", Context.MODE_PRIVATE);
		// The stored client key uses "0" to mean none yet, so a random UUID is created and saved
		// once, then kept until resetClientKey.
		String keyFromPrefs = this.prefs.getString("client_key", "0");
		if(keyFromPrefs.equals("0"))
		{
			keyFromPrefs = UUID.randomUUID().toString();
			this.prefs.edit().putString("client_key", keyFromPrefs).apply();
		}
		this.clientKey = keyFromPrefs;
		this.handshakeDone = this.prefs.getBoolean("isHandshake", false);
		this.shouldRequestReferrer = this.prefs.getBoolean("shouldRequestReferrer", false);
		this.shouldPatchReferrer = this.prefs.getBoolean("shouldPatchReferrer", false);
		this.shouldRequestAdvertiserId =
				this.prefs.getBoolean("shouldRequestAdvertiserId", false);
		this.shouldPatchAdvertiserId = this.prefs.getBoolean("shouldPatchAdvertiserId", false);
		this.dayNumber = this.prefs.getInt("lastSavedDayNr", 0);
		this.eventsToday = this.prefs.getInt("numberOfEventsToday", 0);
		this.batchSize = this.prefs.getInt("eventBatchSize", 1);
		this.queueEmptySeconds = this.prefs.getInt("timeToEmptyEventQueueInSeconds", 60);
		this.configRequestTime = this.prefs.getLong("configRequestTime", 0);
		this.minConfigLifeMillis =
				this.prefs.getLong("minimumConfigRequestTimeInMilliseconds", 0);
		this.configVersion = this.prefs.getString("localConfigVersion", "0");
		this.campaignName = this.prefs.getString("campaignName", "");
		this.statsBaseUrl = this.prefs.getString("statsBaseUrl", "https://api.stats.example");
		this.statsEndpointUrl = this.prefs.getString("statsEndpointUrl", "/v1/stats");
		String eventWhiteList = this.prefs.getString("eventWhiteListString", "");
		// An empty stored whitelist leaves the list empty, which isEventAllowed treats as allowing
		// every event.
		if(eventWhiteList != null && (!eventWhiteList.isEmpty()))
		{
			this.eventWhitelist = Arrays.asList(eventWhiteList.split(","));
		}
		this.apiClient = new SdkDeviceInfo(context_);
		// ready is set only after every field is loaded, since sendEvent checks it before reading
		// them.
		this.ready = true;
	}

	/**
	 * If a campaign name is already known, a non-null callback gets it at once and is not stored;
	 * otherwise the callback, even null, is kept in pendingCallback.
	 */
	public final void setPendingCallback(StatsSdk.ResultCallback pendingCallback_)
	{
		if(pendingCallback_ != null && this.campaignName != null &&
				(!this.campaignName.isEmpty()))
		{
			pendingCallback_.onResult(this.campaignName);
		}
		else
		{
			this.pendingCallback = pendingCallback_;
		}
	}

	/**
	 * Only REFERRER and ADVERTISER_ID have stored values; any other source is ignored here and in
	 * storeValue.
	 */
	public final void clearStoredValue(AttributionSource source_)
	{
		switch(source_)
		{
			case REFERRER:
				this.prefs.edit().remove("referrerUrl").apply();
				break;
			case ADVERTISER_ID:
				this.prefs.edit().remove("advertiser_id").apply();
				break;
			default:
				break;
		}
	}

	public final void storeValue(
			AttributionSource source_, String value_)
	{
		switch(source_)
		{
			case REFERRER:
				this.prefs.edit().putString("referrerUrl", value_).apply();
				break;
			case ADVERTISER_ID:
				this.prefs.edit().putString("advertiser_id", value_).apply();
				break;
			default:
				break;
		}
	}

	public final String getStoredValue(
			AttributionSource source_)
	{
		// "0" is returned both when nothing is stored and for sources without a stored value, so
		// callers can treat "0" as absent.
		String defaultValue = "0";
		String storedValue;
		switch(source_)
		{
			case REFERRER:
				storedValue = this.prefs.getString("referrerUrl", defaultValue);
				break;
			case ADVERTISER_ID:
				storedValue = this.prefs.getString("advertiser_id", defaultValue);
				break;
			default:
				storedValue = defaultValue;
		}

		return storedValue;
	}

	public final void setShouldPatch(AttributionSource source_, boolean bool_)
	{
		SharedPreferences prefs;
		switch(source_)
		{
			case REFERRER:
				this.shouldPatchReferrer = bool_;
				prefs = this.prefs;
				prefs.edit().putBoolean("shouldPatchReferrer", bool_).apply();
				return;
			case ADVERTISER_ID:
				this.shouldPatchAdvertiserId = bool_;
				prefs = this.prefs;
				prefs.edit().putBoolean("shouldPatchAdvertiserId", bool_).apply();
				return;
			// The platform flag is kept in memory only; init does not load it, so it starts false
			// in each process.
			case PLATFORM:
				this.shouldPatchPlatform = bool_;
				return;
			default:
				break;
		}
	}

	public final boolean shouldPatch(AttributionSource source_)
	{
		switch(source_)
		{
			case REFERRER:
				return this.shouldPatchReferrer;
			case ADVERTISER_ID:
				return this.shouldPatchAdvertiserId;
			case PLATFORM:
				return this.shouldPatchPlatform;
			default:
				return false;
		}
	}

	public final String getSdkVersion()
	{
		String version = this.sdkVersion;
		return version;
	}

	public final void setBatchSize(int value)
	{
		this.batchSize = value;
		SharedPreferences prefs = this.prefs;
		prefs.edit().putInt("eventBatchSize", value).apply();
	}

	public final void setQueueEmptySeconds(int value)
	{
		this.queueEmptySeconds = value;
		SharedPreferences prefs = this.prefs;
		prefs.edit().putInt("timeToEmptyEventQueueInSeconds", value).apply();
	}

	public final void setEventWhitelist(String value)
	{
		SharedPreferences prefs = this.prefs;
		prefs.edit().putString("eventWhiteListString", value).apply();
		// The string is persisted even when empty, but an empty or null value leaves the in-memory
		// list as it was. Splitting keeps spaces: "a, b" gives "a" and " b".
		if(value != null && (!value.isEmpty()))
		{
			this.eventWhitelist = Arrays.asList(value.split(","));
		}
	}

	public final void setStatsBaseUrl(String statsBaseUrl_)
	{
		// Both the WEB_URL pattern and URLUtil.isValidUrl must accept the value; otherwise the
		// previous URL stays in effect and only an error is logged.
		if(Patterns.WEB_URL.matcher(statsBaseUrl_).matches() &&
				URLUtil.isValidUrl(statsBaseUrl_))
		{
			this.statsBaseUrl = statsBaseUrl_;
			this.prefs.edit().putString("statsBaseUrl", statsBaseUrl_).apply();
		}
		else
		{
			Log.e("StatsSdk", "The remote stats base url is not valid, not saving");
		}
	}

	public final void setStatsEndpointUrl(String statsEndpointUrl_)
	{
		// Unlike the base URL, the endpoint path is stored without any check.
		this.statsEndpointUrl = statsEndpointUrl_;
		this.prefs.edit().putString("statsEndpointUrl", statsEndpointUrl_).apply();
	}

	public final void setMinConfigLifeMillis(long value)
	{
		this.minConfigLifeMillis = value;
		SharedPreferences prefs = this.prefs;
		prefs.edit().putLong("minimumConfigRequestTimeInMilliseconds", value).apply();
	}

	public final boolean isEventAllowed(String eventName_)
	{
		// An empty whitelist allows every event and "caught_error" is always allowed: with
		// whitelist [open, close], "open" and "caught_error" pass and "buy" does not.
		return this.eventWhitelist.isEmpty() || eventName_.equals("caught_error") ||
				this.eventWhitelist.contains(eventName_);
	}

	public final void setShouldRequest(AttributionSource source_, boolean bool_)
	{
		SharedPreferences prefs;
		switch(source_)
		{
			case REFERRER:
				this.shouldRequestReferrer = bool_;
				prefs = this.prefs;
				prefs.edit().putBoolean("shouldRequestReferrer", bool_).apply();
				return;

			case ADVERTISER_ID:
				this.shouldRequestAdvertiserId = bool_;
				prefs = this.prefs;
				prefs.edit().putBoolean("shouldRequestAdvertiserId", bool_).apply();
				return;
			// PLATFORM has no request flag, so this case does nothing.
			case PLATFORM:
				return;
			default:
				break;
		}
	}

	public final void setEventsToday(int value)
	{
		this.eventsToday = value;
		SharedPreferences prefs = this.prefs;
		prefs.edit().putInt("numberOfEventsToday", value).apply();
	}

	public final void setDayNumber(int value)
	{
		this.dayNumber = value;
		SharedPreferences prefs = this.prefs;
		prefs.edit().putInt("lastSavedDayNr", value).apply();
	}

	public final void setConfigRequestTime(long value)
	{
		this.configRequestTime = value;
		SharedPreferences prefs = this.prefs;
		prefs.edit().putLong("configRequestTime", value).apply();
	}

	/**
	 * No method here sets the handshake flag back to false.
	 */
	public final void setHandshakeDone()
	{
		this.handshakeDone = true;
		SharedPreferences prefs = this.prefs;
		prefs.edit().putBoolean("isHandshake", true).apply();
	}

	public final void resetClientKey()
	{
		String uuuid = UUID.randomUUID().toString();
		this.clientKey = uuuid;
		this.prefs.edit().putString("client_key", uuuid).apply();
	}
}
