// Stand-in for the Icepick library (not served by any registry): only the members this app calls.
package icepick;

import android.os.Bundle;

/**
 * Saves and restores a target's state through its generated X$$Icepick class, found by name.
 * A target without one is left alone.
 */
public class Icepick {

    public static void saveInstanceState(Object target, Bundle state) {
        Injector.Object<Object> injector = getInjector(target);
        if (injector != null) {
            injector.save(target, state);
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        Injector.Object<Object> injector = getInjector(target);
        if (injector != null) {
            injector.restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    private static Injector.Object<Object> getInjector(Object target) {
        try {
            Class<?> injectorClass = Class.forName(target.getClass().getName() + "$$Icepick");
            return (Injector.Object<Object>) injectorClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create the state injector for " + target.getClass().getName(), e);
        }
    }
}
