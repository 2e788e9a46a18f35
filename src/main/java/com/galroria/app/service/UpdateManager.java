/*
 * Compares the server's AppVersion with the installed version code. Only when the server's code is
 * strictly higher does it show a dialog whose confirm button opens downloadUrl with ACTION_VIEW,
 * leaving the download to whatever app handles that URL.
 */
package com.galroria.app.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galroria.app.entity.AppVersion;
import com.galroria.app.util.ResourceUtils;

/**
 * Offers the newer version the server names; the download opens in the browser.
 */
public class UpdateManager {
	private Context context;
	private AppVersion appVersion;

	public UpdateManager(Context context, AppVersion appVersion) {
		this.context = context;
		this.appVersion = appVersion;
	}

	public void checkUpdate() {
		// Equal codes show nothing: server 12 against installed 12 is skipped, while 13 shows the
		// dialog.
		if (appVersion.getVersionCode() > ResourceUtils.versionCode) {
			// context must be an Activity, because AlertDialog needs a window token to show.
			new AlertDialog.Builder(context)
					.setTitle("发现新版本 " + appVersion.getVersionName())
					.setMessage(appVersion.getDescription())
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The URL is handed to Uri.parse unchanged.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getDownloadUrl())));
						}
					})
					.setNegativeButton("以后再说", null)
					.show();
		}
	}
}
