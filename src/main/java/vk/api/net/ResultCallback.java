/*
 * Receives the outcome of an operation, either an exception or a typed result.
 */
package vk.api.net;

public interface ResultCallback<T> {
    void onError(Exception error);

    void onSuccess(T result);
}
