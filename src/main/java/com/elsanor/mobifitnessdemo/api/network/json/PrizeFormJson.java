package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Prize order; prize is the prize id.
 */
public class PrizeFormJson extends BaseFormJson {
    public String card;
    public String phone;
    public String name;
    public long prize;
}
