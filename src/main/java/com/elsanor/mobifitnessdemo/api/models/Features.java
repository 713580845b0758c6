/*
 * Mutable bean with a single flag, videoEnabled, false until set.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class Features {
    private boolean videoEnabled;

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }
}
