/*
 * Mutable holder for one prize: id, title, image reference and price, set and read only through
 * plain getters and setters with no checks.
 */
package com.elsanor.mobifitnessdemo.api.models;

/**
 * Prize that can be ordered for credits; stored as part of the settings JSON.
 */
public class Prize {
    private long id;
    private String title;
    /**
     * Image reference kept as a string; nothing here loads it.
     */
    private String image;
    /**
     * Price in credits; zero or negative values pass through as given.
     */
    private int credits;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
