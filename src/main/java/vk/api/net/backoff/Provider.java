/*
 * Supplies a value of type T on demand through get.
 */
package vk.api.net.backoff;

public interface Provider<T> {
    T get();
}
