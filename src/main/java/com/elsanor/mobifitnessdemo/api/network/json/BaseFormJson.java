package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Common part of the form bodies sent with FormService.sendForm.
 */
public class BaseFormJson {
    public String club;
}
