/*
 * ORMLite entity for one way to earn points. Type, code and help are write-only here, while
 * credits and comment have getters.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.PointsType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of the ways to earn points. The id is generated.
 */
@DatabaseTable
public class PointsInfo {

    /**
     * Generated, so saving the same server entry twice makes two rows; nothing here deduplicates
     * by code.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Stored as the enum name. It may be null, because PointsType.fromRestName returns null for
     * unknown types.
     */
    @DatabaseField
    private PointsType type;

    @DatabaseField
    private String code;

    @DatabaseField
    private int credits;

    @DatabaseField
    private String comment;

    @DatabaseField
    private String help;

    public void setType(PointsType type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setHelp(String help) {
        this.help = help;
    }
}
