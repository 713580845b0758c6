package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Card renewal request; SuspendCardFormJson adds the freeze period.
 */
public class CardActionFormJson extends BaseFormJson {
    public String card;
    public String phone;
    public String consultant;
    public String name;
    public String suitableCallTime;
}
