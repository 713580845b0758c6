package com.elsanor.mobifitnessdemo;

import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * The host's part: support library 23's TintResources builds its Resources with the system class loader, which in
 * Robolectric is not the one holding the framework's classes, so drawables named by class (ProgressBar's spinner)
 * are loaded from the sandbox as on a phone.
 */
@Implements(className = "android.graphics.drawable.DrawableInflater", isInAndroidSdk = false)
public class SandboxDrawableInflater {
    @Implementation
    protected Drawable inflateFromClass(String className) throws ReflectiveOperationException {
        Constructor<? extends Drawable> constructor =
                Class.forName(className, true, Drawable.class.getClassLoader()).asSubclass(Drawable.class).getConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
