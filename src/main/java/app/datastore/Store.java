/*
 * Read contract: lookup with a default, key membership, and a full snapshot.
 */
package app.datastore;

import java.util.Map;

public interface Store {

    Object get(String key, Object defValue);

    boolean contains(String key);

    Map<String, Object> getAll();
}
