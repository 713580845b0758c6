/*
 * ORMLite row linking one video id to one club id, with one row for each club a video belongs to.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link row pairing video and club ids.
 */
@DatabaseTable
public class VideoClubChain {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long videoId;

    @DatabaseField
    private long clubId;

    /**
     * ORMLite needs this constructor when it reads rows.
     */
    public VideoClubChain() {
    }

    public VideoClubChain(long videoId, long clubId) {
        this.videoId = videoId;
        this.clubId = clubId;
    }
}
