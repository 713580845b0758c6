/*
 * Stores string payloads in an ORMLite table, one per row with a generated id, read and written
 * through getData and setData.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SerializedModel {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(useGetSet = true)
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
