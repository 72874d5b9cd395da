/*
 * Exposes the custom JPush message permission name as a string constant.
 */
package com.seltador.etshx2;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.seltador.etshx2.permission.JPUSH_MESSAGE";
    }
}
