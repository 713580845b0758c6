// Stand-in for Google Play services GCM (not served by any registry): only the members this app calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * The install's id, made at random once and kept in private preferences, and the push tokens
 * derived from it: the same install, package, sender and scope always give the same token.
 */
public class InstanceID {
    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    private String getId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /**
     * Computed locally; the IOException of a failed registration never happens here.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String source = getId() + "/" + mContext.getPackageName() + "/" + authorizedEntity + "/" + scope;
        return UUID.nameUUIDFromBytes(source.getBytes("UTF-8")).toString();
    }
}
