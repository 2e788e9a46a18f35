/*
 * Stores one JSON string under the key "vipInfo" in the app's default SharedPreferences and reads
 * fields back out of it. getToken, getVipId and isLogin each re-read the stored string, parse it,
 * and look inside its "data" object for "AccessToken" and "VipId". setVipInfo and deleteVipInfo
 * write with commit, so the change is saved before they return. JSON errors are caught and
 * printed, which leaves null or false as the result.
 */
package com.galroria.app.entity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galroria.app.application.TalvalioApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取SharedPreference中的token
 * 
 */
public class VipInfoCache {

	public static String getVipInfo() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(TalvalioApplication.getContext());

		// Returns the empty string, not null, when nothing is stored, which is the case the
		// readers below test for.
		return preferences.getString("vipInfo", "");
	}

	public static void setVipInfo(String vipInfoStr) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(TalvalioApplication.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("vipInfo", vipInfoStr);
		// commit() writes synchronously, so a read made right after this call sees the new value.
		editor.commit();
	}

	public static void deleteVipInfo() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(TalvalioApplication.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("vipInfo");
		editor.commit();
	}

	public static String getToken() {
        String token = null;
        String vipInfoStr = VipInfoCache.getVipInfo();
        if (!"".equals(vipInfoStr) && vipInfoStr != null) {
            try {
                // getJSONObject and getString throw JSONException when "data" or the key is
                // missing, and that path returns token as null.
                JSONObject vipInfoJson = new JSONObject(vipInfoStr)
                        .getJSONObject("data");
                token = vipInfoJson.getString("AccessToken");

                if (token == null) {
                    token = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return token;
	}

	public static String getVipId() {
        String vipId = null;
        String vipInfoStr = VipInfoCache.getVipInfo();
        if (vipInfoStr != null && !"".equals(vipInfoStr)) {
            try {
                JSONObject vipInfoJson = new JSONObject(vipInfoStr)
                        .getJSONObject("data");

                vipId = vipInfoJson.getString("VipId");

                if (vipId == null) {
                    vipId = null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return vipId;
	}

	public static boolean isLogin(){
        String vipId = null;
        String token = null;
        boolean isLogin = false;
        String vipInfoStr = getVipInfo();

        if (vipInfoStr != null && !"".equals(vipInfoStr)) {
            try {
                JSONObject vipInfoJson = new JSONObject(vipInfoStr)
                        .getJSONObject("data");

                vipId = vipInfoJson.getString("VipId");
                token = vipInfoJson.getString("AccessToken");

                // Login is true only when both "VipId" and "AccessToken" are found in "data"; a
                // string missing either key, or one that is not valid JSON, yields false.
                if (vipId != null && token != null) {
                    isLogin = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return isLogin;
	}
}
