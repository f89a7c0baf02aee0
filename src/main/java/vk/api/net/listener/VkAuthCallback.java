/*
 * Listener that receives either a numeric code or a VkAuthError state.
 */
package vk.api.net.listener;

public interface VkAuthCallback {
    void onCode(int code);

    void onState(VkAuthError error);
}
