// Stand-in for the Qiyu SDK's PrefsHelper: its small key/value store, kept in memory.
package com.qiyukf.unicorn.storage;

import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {
    private static final Map<String, String> values = new HashMap<String, String>();

    public static void saveStaffInfo(String staffId, String nickname) {
        put("YSF_STAFF_NICKNAME_" + staffId, nickname);
    }

    public static void put(String key, String value) {
        values.put(key, value);
    }

    public static String get(String key) {
        return values.get(key);
    }
}
