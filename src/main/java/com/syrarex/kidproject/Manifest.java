/*
 * Holds three custom permission name strings, each prefixed with the app's package name, inside a
 * nested permission class.
 */
package com.syrarex.kidproject;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.syrarex.kidproject.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.syrarex.kidproject.permission.JPUSH_MESSAGE";
        public static final String MAPS_RECEIVE="com.syrarex.kidproject.permission.MAPS_RECEIVE";
    }
}
