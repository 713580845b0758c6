/*
 * Holds one trainer row for ORMLite, where each annotated field becomes a column. Because id is
 * marked as the primary key rather than a generated one, it must be set before a trainer is
 * stored. Getters and setters only copy values. The two derived readers work from stored fields:
 * getShortDescription returns post, and hasSocialMedia checks the three social links.
 */
package com.elsanor.mobifitnessdemo.database;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of trainers; the id comes from the server. post is the job title, position the
 * sort order.
 */
@DatabaseTable
public class Trainer {

    /**
     * The primary key is used as given and is not generated, so two trainers with the same id map
     * to one row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String post;

    /**
     * An int, so a trainer built without calling setPosition holds 0 here.
     */
    @DatabaseField
    private int position;

    @DatabaseField
    private String description;

    @DatabaseField
    private String city;

    @DatabaseField
    private String photoUrl;

    @DatabaseField
    private String coverPhotoUrl;

    /**
     * Each of the three social links may be null or empty, and hasSocialMedia treats both cases
     * alike.
     */
    @DatabaseField
    private String facebookUrl;

    @DatabaseField
    private String instagramUrl;

    @DatabaseField
    private String vkUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The job title is the short description shown in lists.
     */
    public String getShortDescription() {
        // Returns the same value as getPost, so changing post changes both results.
        return post;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getVkUrl() {
        return vkUrl;
    }

    public void setVkUrl(String vkUrl) {
        this.vkUrl = vkUrl;
    }

    /**
     * True when at least one of the three links is non-null and non-empty, because
     * TextUtils.isEmpty counts both null and "" as empty. For example, a trainer with only vkUrl
     * set returns true, and one with all three null returns false.
     */
    public boolean hasSocialMedia() {
        return !TextUtils.isEmpty(facebookUrl) || !TextUtils.isEmpty(instagramUrl) || !TextUtils.isEmpty(vkUrl);
    }
}
