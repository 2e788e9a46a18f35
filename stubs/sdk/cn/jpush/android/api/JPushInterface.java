// Stand-in for the JPush push SDK's JPushInterface: no push service here; init succeeds and does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** No device is registered with a push service here: the id is empty. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }
}
