/*
 * ORMLite row linking one news id to one club id, so a news item in several clubs needs several
 * rows.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link row pairing news and club ids.
 */
@DatabaseTable
public class NewsClubChain {

    /**
     * Generated key, so nothing here stops a duplicate pair.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long newsId;

    @DatabaseField
    private long clubId;

    public NewsClubChain() {
    }

    public NewsClubChain(long newsId, long clubId) {
        this.newsId = newsId;
        this.clubId = clubId;
    }
}
