/*
 * Holds remote config values read from the configPref preferences file, grouped into named
 * sections, and pushes the core section's values into SdkSettings on each load.
 * GraphController.init sets context and listener before the first load; getInt and getString
 * return their defaults until a load has run.
 */
package telmefen.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import sdk.StatsSdk;

public enum RemoteConfig
{
	@SuppressLint("StaticFieldLeak") INSTANCE;

	public Context context;
	public SharedPreferences prefs;
	public ConfigSections config;
	public StatsSdk.ConfigCallback listener;

	public static final class ConfigSection
	{
		public final HashMap<String, String> values = new HashMap<>();

		public final String get(String key_)
		{
			return this.values.get(key_);
		}
	}

	public static final class ConfigSections
	{
		public final HashMap<String, ConfigSection> sections = new HashMap<>();

		/**
		 * Get-or-create: asking for an unknown name adds an empty section, so read-only lookups
		 * check containsKey first.
		 */
		public final ConfigSection section(String name_)
		{
			if(this.sections.containsKey(name_))
			{
				return this.sections.get(name_);
			}
			ConfigSection section = new ConfigSection();
			this.sections.put(name_, section);
			return section;
		}
	}

	public final synchronized void load(boolean force)
	{
		// Each load rebuilds the sections from scratch, so keys removed from the file disappear.
		this.config = new ConfigSections();
		this.prefs = this.context.getSharedPreferences("configPref", Context.MODE_PRIVATE);
		Map<String, ?> map = this.prefs.getAll();
		// Stored keys have the form "section;key"
		for(Map.Entry<String, ?> pair : map.entrySet())
		{
			String key = pair.getKey();
			// Only the first two parts are used: "core;batch_size" maps to section core, key
			// batch_size, and "a;b;c" to section a, key b. A key with no separator, or one like
			// "core;" whose trailing empty part split drops, is skipped.
			String[] parts = key.split(";");
			if(parts.length <= 1)
			{
				continue;
			}

			String sectionName = parts[0];
			String sectionKey = parts[1];
			String sectionValue = pair.getValue().toString();
			this.config.section(sectionName).values.put(sectionKey, sectionValue);
		}
		// The listener fires only once a config version other than "0" is stored, or when force is
		// true.
		if(this.listener != null && (!SdkSettings.INSTANCE.configVersion.equals("0") || force))
		{
			this.listener.onConfigLoaded();
		}
		// Each core value goes through an SdkSettings setter that also persists it, so
		// SdkSettings.init must already have opened its preferences.
		SdkSettings.INSTANCE.setBatchSize(RemoteConfig.getInt("core", "batch_size", 1));
		SdkSettings.INSTANCE.setQueueEmptySeconds(
				RemoteConfig.getInt("core", "empty_queue_seconds", 60));
		SdkSettings.INSTANCE.setMinConfigLifeMillis(
				RemoteConfig.getInt("core", "minimum_config_life_seconds", 0) * 1000L);
		SdkSettings.INSTANCE.setEventWhitelist(
				RemoteConfig.getString("core", "events_whitelist", ""));
		SdkSettings.INSTANCE.setStatsBaseUrl(RemoteConfig.getString("core", "stats_base_url",
		                                                            "https://api.stats.example"));
		SdkSettings.INSTANCE.setStatsEndpointUrl(
				RemoteConfig.getString("core", "stats_endpoint_url",
				                       "/v1/stats"));
	}

	public static int getInt(String section_, String key_, int defaultValue_)
	{
		int returnValue = defaultValue_;
		if(INSTANCE.config == null)
		{
			return returnValue;
		}
		try
		{
			if(!INSTANCE.config.sections.containsKey(section_))
			{
				return defaultValue_;
			}
			String value = INSTANCE.config.section(section_).get(key_);
			if(value == null)
			{
				return defaultValue_;
			}
			returnValue = Integer.parseInt(value);
		}
		catch(Exception e)
		{
			// A non-numeric value lands here, and the default is returned because returnValue was
			// not reassigned.
			e.printStackTrace();
		}
		return returnValue;
	}

	public static String getString(String section_, String key_, String defaultValue_)
	{
		String returnValue = defaultValue_;
		if(INSTANCE.config == null)
		{
			return returnValue;
		}
		if(!INSTANCE.config.sections.containsKey(section_))
		{
			return defaultValue_;
		}
		String value = INSTANCE.config.section(section_).get(key_);
		if(value == null)
		{
			return defaultValue_;
		}
		returnValue = value;
		return returnValue;
	}
}
