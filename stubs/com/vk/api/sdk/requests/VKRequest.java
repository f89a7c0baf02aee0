// Stand-in for the VK Android SDK VKRequest: a VK API method, its parameters and the parsing of
// its JSON response.
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest<T> {
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) { this.method = method; }

    @SuppressWarnings("unchecked")
    public T parse(JSONObject response) throws Exception { return (T) response; }
}
