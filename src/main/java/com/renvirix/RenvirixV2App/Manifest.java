package com.renvirix.RenvirixV2App;

/**
 * Permission name must match the application ID prefix "com.renvirix.motorcycle".
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renvirix.motorcycle.permission.C2D_MESSAGE";
    }
}
