// Stand-in for the Icepick library (not served by any registry): only the members this app calls.
package icepick;

import android.os.Bundle;

/**
 * Base types of the generated X$$Icepick classes.
 */
public class Injector {

    /**
     * A generated injector overrides both methods and calls super, which has nothing to add here.
     */
    public static class Object<T> {

        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /**
     * Reads and writes bundle values under the injector's key prefix.
     */
    public static class Helper {
        private final String mPrefix;

        public Helper(String prefix) {
            mPrefix = prefix;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(mPrefix + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(mPrefix + key, value);
        }
    }
}
