/*
 * Abstract request run against an ApiClient that returns a typed response and may fail with
 * interruption, IO or API errors.
 */
package vk.api.net.call;

import com.vk.api.sdk.exceptions.VKApiException;

import vk.api.net.ApiClient;

import java.io.IOException;

public abstract class ApiCall<Response> {
    public abstract Response execute(ApiClient apiClient) throws InterruptedException, IOException, VKApiException;
}
