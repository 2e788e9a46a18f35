/*
 * Holds the app's push-message permission name as a compile-time string constant.
 */
package cc.talvalio.mrmzapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cc.talvalio.mrmzapp.permission.JPUSH_MESSAGE";
    }
}
