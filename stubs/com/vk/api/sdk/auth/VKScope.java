// Stand-in for the VK Android SDK VKScope.
package com.vk.api.sdk.auth;

/**
 * Only PHOTOS is defined here; the SDK's VKScope lists many more permissions.
 */
public enum VKScope {
    PHOTOS
}
