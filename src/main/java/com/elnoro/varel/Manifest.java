/*
 * Exposes one permission name string as a constant, inside a nested class.
 */
package com.elnoro.varel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elnoro.varel.permission.C2D_MESSAGE";
    }
}
