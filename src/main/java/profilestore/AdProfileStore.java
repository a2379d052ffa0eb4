package profilestore;

import com.calldorado.base.models.AdProfileModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad profiles of each zone, kept as the config's JSON array. Each read parses a fresh list,
 * since a request writes its zone and banner size into the profiles it gets.
 */
public final class AdProfileStore {
    private final Map<String, String> profilesByZone = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public void putProfiles(String zone, String profilesJson) {
        profilesByZone.put(zone, profilesJson);
    }

    /** @return the zone's profiles in waterfall order, or null when the config has no such zone */
    public List<AdProfileModel> getProfiles(String zone) {
        String json = profilesByZone.get(zone);
        if (json == null) {
            return null;
        }
        AdProfileModel[] profiles = gson.fromJson(json, AdProfileModel[].class);
        return profiles != null ? new ArrayList<>(Arrays.asList(profiles)) : new ArrayList<>();
    }
}
