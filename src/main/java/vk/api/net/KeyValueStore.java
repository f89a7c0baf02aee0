/*
 * String-keyed storage of string values with read, write and delete operations.
 */
package vk.api.net;

public interface KeyValueStore {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
