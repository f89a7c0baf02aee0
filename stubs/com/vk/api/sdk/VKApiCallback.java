// Stand-in for the VK Android SDK VKApiCallback.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
