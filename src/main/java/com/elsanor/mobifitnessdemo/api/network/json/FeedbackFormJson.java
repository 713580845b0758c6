/*
 * The constructor sets only message, phone and email. Card, name and the inherited club are
 * assigned afterwards, or left null.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class FeedbackFormJson extends BaseFormJson {
    public String message;
    public String phone;
    public String email;
    public String card;
    public String name;

    public FeedbackFormJson(String message, String phone, String email) {
        this.message = message;
        this.phone = phone;
        this.email = email;
    }
}
