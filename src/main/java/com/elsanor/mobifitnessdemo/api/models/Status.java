package com.elsanor.mobifitnessdemo.api.models;

/**
 * Loyalty status, reached at totalCredits points. Read by Gson from the server and from the stored
 * settings.
 */
public class Status {
    private String id;
    private String title;
    private int totalCredits;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCredits() {
        return totalCredits;
    }
}
