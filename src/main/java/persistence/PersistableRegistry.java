package persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps keys to their {@link Persistable} types.
 */
public final class PersistableRegistry {
    /**
     * Keys map to their concrete types; lookups of unregistered keys fail in findType rather than
     * returning null.
     */
    public final Map<String, Class<? extends Persistable>> types = new HashMap<>();

    /**
     * @param key key to get persistable type for
     * @return persistable class
     */
    public Class<? extends Persistable> findType(String key) {
        // The containsKey check means a key registered with a null class returns null instead of
        // throwing.
        if (types.containsKey(key)) {
            return types.get(key);

        } else {
            throw new UnsupportedClassVersionError(String.format("Cannot find Persistable type for '%s' key. Please, add it through 'registerPersistable' builder method.", key));
        }
    }
}
