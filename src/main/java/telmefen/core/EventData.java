/*
 * Builds one event's parameter map from the stored config parameters plus the caller's parameters,
 * for GraphController.sendEvent to turn into a database record. Caller parameters are added
 * second, so on a duplicate key they replace the config value.
 */
package telmefen.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import sdk.StatsSdk;
import attribution.EventUtils;
import types.EventSource;

public final class EventData
{
	public final String eventName;
	public final String eventCategory;
	public final HashMap<String, String> params = new HashMap<>();
	public final int priority;
	//event接口调用后 用于组合参数

	public EventData(String event_, String category_, EventSource source_, int priority_,
	                 HashMap<String, String> parame_)
	{
		this.eventName = event_;
		this.eventCategory = category_;
		this.priority = priority_;
		SdkSettings pref = SdkSettings.INSTANCE;
		HashMap config = pref.getConfigParams();
		Gson gson = new Gson();
		// The config map is serialized and parsed back through Gson with StringMapType to get a
		// string-to-string map; a null or empty result adds nothing.
		String configJson = gson.toJson(config);
		Type type = new StringMapType().getType();
		HashMap configParams;
		if((configParams = (HashMap)gson.fromJson(configJson, type)) != null && configParams.size() > 0)
		{
			this.params.putAll(configParams);
		}
		// If the caller's map fails checkParamLimit, none of its entries are added, only the
		// config ones.
		if(EventUtils.checkParamLimit(parame_, StatsSdk.reservedParams))
		{
			EventUtils.removeInvalidParams(parame_);
			EventUtils.removeInjectedParams(parame_, StatsSdk.reservedParams);
			if(parame_.size() > 0)
			{
				this.params.putAll(parame_);
			}
		}
	}

	// Gson type of a string-to-string map
	private static final class StringMapType extends TypeToken<HashMap<String, String>>
	{
	}
}
