/*
 * Gives null-tolerant access to the social hashtags in the server settings. With no Settings,
 * every getter returns null instead of throwing; otherwise the values come from the franchise
 * section.
 */
package com.elsanor.mobifitnessdemo.utils;

import com.elsanor.mobifitnessdemo.api.models.Settings;

public class SettingsWrapper {

    private final Settings settings;

    public SettingsWrapper(Settings settings) {
        this.settings = settings;
    }

    public String getVkHashTag() {
        return settings != null ? settings.getFranchise().getVkHashtag() : null;
    }

    public String getTwitterHashTag() {
        return settings != null ? settings.getFranchise().getTwitterHashtag() : null;
    }

    public String getInstagramHashTag() {
        return settings != null ? settings.getFranchise().getInstagramHashtag() : null;
    }
}
