package app.storage;

/**
 * In FileStore each key is also a file name, so put with an existing key replaces that value.
 */
public interface Store {

	/**
	 * Persist bytes with specified key
	 * @param key Unique identifier of the value
	 * @param value Value to be persisted
	 */
	public void put(String key, byte[] value);
	
	/**
	 * @return List of all keys available
	 */
	public String[] keys();
	
	/**
	 * Get bytes by key
	 * @param key Key
	 * @return The bytes
	 */
	public byte[] get(String key);

	/**
	 * Remove a key
	 * @param key Key
	 */
	public void remove(String key);

}
