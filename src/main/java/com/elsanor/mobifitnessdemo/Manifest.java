/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.elsanor.mobifitnessdemo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elsanor.worldofartist.permission.C2D_MESSAGE";
    }
}
