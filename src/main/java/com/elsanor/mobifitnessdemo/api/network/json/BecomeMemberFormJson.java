/*
 * Membership request: contact name, phone and preferred call time, plus the inherited club.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class BecomeMemberFormJson extends BaseFormJson {
    public String name;
    public String phone;
    public String suitableCallTime;
}
