/*
 * Image entries attached to another row by owner type and id. CLUB is the only owner type. There
 * is no foreign key, so deleting a club leaves its photo rows behind.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of photos; ownerType and ownerId say whose photo it is. The id is generated.
 */
@DatabaseTable
public class Photo {

    /**
     * ORMLite stores enum columns as the constant's name by default, so renaming CLUB breaks rows
     * already stored.
     */
    public enum OwnerType {CLUB}

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private OwnerType ownerType;

    @DatabaseField
    private long ownerId;

    @DatabaseField
    private String normal;

    @DatabaseField
    private String high;

    /**
     * Flags an owner's default photo; nothing here limits an owner to one.
     */
    @DatabaseField
    private boolean isDefault;

    public void setOwnerType(OwnerType ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
