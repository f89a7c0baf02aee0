package vk.api.net;

/**
 * The client an ApiCall is executed through.
 */
public interface ApiClient {
}
