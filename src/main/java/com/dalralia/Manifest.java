/*
 * Holds permission names as string constants: the cloud-to-device message permission and this
 * app's maps receive permission.
 */
package com.dalralia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.google.android.c2dm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dalralia.permission.MAPS_RECEIVE";
    }
}
