/*
 * Stores one notification row for ORMLite. The row holds the server id as a primary key that is
 * not generated locally, plus the message text, a millisecond date, a kind and a news id.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.NotificationType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of server notifications; the id comes from the server. date is UTC millis.
 */
@DatabaseTable
public class UserNotificationModel {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String message;

    @DatabaseField
    private long date;

    /**
     * An enum column, which ORMLite stores by constant name by default, so renaming MESSAGE or
     * NEWS breaks rows already stored.
     */
    @DatabaseField
    private NotificationType type;

    /**
     * A long, so it reads 0 for a row that never had a news id set.
     */
    @DatabaseField
    private long newsId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }
}
