package com.brarano.avmessage;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the application id com.brarano.avmessage.
         */
        public static final String C2D_MESSAGE = "com.brarano.avmessage.permission.C2D_MESSAGE";
    }
}
