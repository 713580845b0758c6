package com.foursquare.android.nativeoauth;

public final class R {
    public static final class layout {
        public static final int loading = 2130903178;
    }
}
