package com.calmera.anycurrencyconverter;

/** Container for constants. */
public final class Manifest {
    /** Permissions for the manifest. */
    public static final class permission {
        /**
         * Full name of the cloud-to-device message permission, kept as a plain string constant.
         */
        public static final String C2D_MESSAGE = "com.calmera.freecurrencyconverter.permission.C2D_MESSAGE";
    }
}
