/*
 * Pairs a parsed result with a flag saying whether the server resource changed. The unchanged
 * factory carries a null result, so callers check isResourceModified before reading result.
 */
package com.elsanor.mobifitnessdemo.api.network;

public class ServerResponse<T> {
    public final T result;
    public final boolean isResourceModified;

    public ServerResponse(T result, boolean isResourceModified) {
        this.result = result;
        this.isResourceModified = isResourceModified;
    }

    public static <T> ServerResponse<T> newChangedResourceResponse(T result) {
        return new ServerResponse<>(result, true);
    }

    public static <T> ServerResponse<T> newUnchangedResourceResponse() {
        return new ServerResponse<>(null, false);
    }
}
