/*
 * ORMLite row holding the ETag stored for a request key.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Last ETag per request key (see ServerApi.AppRequest.getEtagRequest).
 */
@DatabaseTable
public class Etag {

    /**
     * Primary key, so each request key has one row.
     */
    @DatabaseField(id = true)
    private String request;

    @DatabaseField
    private String etag;

    /**
     * ORMLite builds rows through this constructor.
     */
    public Etag() {
    }

    public Etag(String request, String etag) {
        this.request = request;
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }
}
