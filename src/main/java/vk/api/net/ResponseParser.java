/*
 * Turns a raw response string into a typed result, reporting bad content with VKApiException.
 */
package vk.api.net;

import com.vk.api.sdk.exceptions.VKApiException;

public interface ResponseParser<Result> {
    Result parse(String response) throws VKApiException;
}
