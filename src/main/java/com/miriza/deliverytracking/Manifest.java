/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.miriza.deliverytracking;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.miriza.fleet.permission.C2D_MESSAGE";
    }
}
