/*
 * Holds the name string of the app's C2D_MESSAGE permission as a constant.
 */
package com.pelrelio.gitai.my.guard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelrelio.gitai.my.guard.permission.C2D_MESSAGE";
    }
}
