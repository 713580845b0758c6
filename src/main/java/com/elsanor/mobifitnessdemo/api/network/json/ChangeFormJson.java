package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Request to withdraw credits.
 */
public class ChangeFormJson extends BaseFormJson {
    public String card;
    public String name;
    public int credits;
}
