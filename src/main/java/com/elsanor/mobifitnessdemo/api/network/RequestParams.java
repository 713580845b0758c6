package com.elsanor.mobifitnessdemo.api.network;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in insertion order.
 */
public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public RequestParams add(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    public RequestParams add(String name, int value) {
        return add(name, String.valueOf(value));
    }

    /**
     * The encoded query string with its leading '?', e.g. "?v=20140806&radius=2000"; empty when
     * there are no parameters.
     */
    public String asUrlParams() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.append(builder.length() == 0 ? '?' : '&')
                    .append(Uri.encode(param.getKey()))
                    .append('=')
                    .append(Uri.encode(param.getValue()));
        }
        return builder.toString();
    }
}
