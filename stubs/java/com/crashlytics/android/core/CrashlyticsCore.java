// Stand-in for the Crashlytics SDK (not served by any registry): only the members this app calls.
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

/**
 * Keeps the custom keys that a crash report would carry. The last one built is the instance.
 */
public class CrashlyticsCore extends Kit {
    private static CrashlyticsCore sInstance;

    private final boolean mDisabled;
    private final Map<String, String> mKeys = new HashMap<>();

    CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
        sInstance = this;
    }

    public static CrashlyticsCore getInstance() {
        return sInstance;
    }

    /**
     * A disabled core records nothing.
     */
    public void setString(String key, String value) {
        if (!mDisabled) {
            mKeys.put(key, value);
        }
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean isDisabled) {
            mDisabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
