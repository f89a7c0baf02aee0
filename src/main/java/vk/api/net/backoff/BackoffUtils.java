/*
 * Final class in the backoff package; it declares no fields or methods.
 */
package vk.api.net.backoff;

public final class BackoffUtils {
}
