package vk.api.net.listener;

/**
 * An authorisation failure, as VkAuthCallback.onState and StateHolder carry it.
 */
public class VkAuthError {
}
