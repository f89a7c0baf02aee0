/*
 * Pairs an auth error with an int code.
 */
package vk.api.net.listener;

public final class StateHolder {
    public final int code;

    public final VkAuthError state;

    public StateHolder(VkAuthError vkAuthError, int code, int defaultsMask) {
        // Bit 2 of defaultsMask forces the code to 0, ignoring the value passed in.
        code = (defaultsMask & 2) != 0 ? 0 : code;
        this.state = vkAuthError;
        this.code = code;
    }
}
