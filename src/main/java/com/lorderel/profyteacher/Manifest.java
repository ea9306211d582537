/*
 * Holds the app's custom receiver permission name as a string constant.
 */
package com.lorderel.profyteacher;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String GYRECEIVER="com.lorderel.profyteacher.permission.GYRECEIVER";
    }
}
