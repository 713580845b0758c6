/*
 * Links trainer ids to club ids in an ORMLite table, one pairing per row with its own generated
 * id; it holds raw ids rather than foreign objects, and the column constants name them for
 * queries.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TrainerClubChain {

    public static final String COLUMN_TRAINER_ID = "trainerId";
    public static final String COLUMN_CLUB_ID = "clubId";

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long trainerId;

    @DatabaseField
    private long clubId;

    /**
     * No-argument constructor that ORMLite uses when it builds objects from query results.
     */
    public TrainerClubChain() {
    }

    public TrainerClubChain(long trainerId, long clubId) {
        this.trainerId = trainerId;
        this.clubId = clubId;
    }

}
