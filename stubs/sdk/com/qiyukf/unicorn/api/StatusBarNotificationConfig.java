// Stand-in for the Qiyu SDK's StatusBarNotificationConfig.
package com.qiyukf.unicorn.api;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
}
