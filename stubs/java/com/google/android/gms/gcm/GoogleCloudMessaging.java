// Stand-in for Google Play services GCM (not served by any registry): only the members this app calls.
package com.google.android.gms.gcm;

/**
 * Only the scope under which InstanceID hands out GCM tokens.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
