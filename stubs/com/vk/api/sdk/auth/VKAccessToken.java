// Stand-in for the VK Android SDK VKAccessToken.
package com.vk.api.sdk.auth;

public final class VKAccessToken {
    public final int userId;
    public final String accessToken;

    public VKAccessToken(int userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }
}
