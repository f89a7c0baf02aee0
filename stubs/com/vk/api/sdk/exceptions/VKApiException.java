// Stand-in for the VK Android SDK VKApiException.
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
    public VKApiException(String message) { super(message); }
}
