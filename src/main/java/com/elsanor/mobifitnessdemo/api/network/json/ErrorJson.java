/*
 * JSON model carrying only a numeric error code from the server.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class ErrorJson {
    public int code;
}
