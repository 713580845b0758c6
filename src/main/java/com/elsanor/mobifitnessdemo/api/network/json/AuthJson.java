package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the token request; the key follows the OAuth 2 token response.
 */
public class AuthJson {
    @SerializedName("access_token")
    public String accessToken;
}
