/*
 * ORMLite entity for one news item with mutable fields. publishDate is write-only in this class.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of news; the id comes from the server. publishDate is UTC millis.
 */
@DatabaseTable
public class News {

    /**
     * Assigned from the server rather than generated, so it must be set before saving.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    /**
     * Because the value is UTC millis, sorting by this column orders news by time whatever the
     * device zone.
     */
    @DatabaseField
    private long publishDate;

    @DatabaseField
    private String body;

    /**
     * Photo reference as a string; may be null.
     */
    @DatabaseField
    private String photo;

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

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
