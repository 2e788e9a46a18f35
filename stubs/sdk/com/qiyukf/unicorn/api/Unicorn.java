// Stand-in for the Qiyu customer-service SDK's Unicorn: no service here; init succeeds, open shows nothing.
package com.qiyukf.unicorn.api;

import android.content.Context;

import com.qiyukf.unicorn.session.StaffSessionManager;

public class Unicorn {

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        StaffSessionManager.init();
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }
}
