package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * generatedCard is set only for franchises that generate cards automatically.
 */
public class ResetPasswordResponseJson {
    public String generatedCard;
}
