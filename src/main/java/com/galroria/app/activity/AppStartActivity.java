/*
 * Shows the launch splash. onCreate records the app version code, asks the remote service for a
 * start-up picture and identifies a logged-in member to the analytics SDK. When the request
 * answers or fails, the callback parses any start-up entry into startUp, starts a one-second Timer
 * and posts LOAD_COMPLETE to the main-thread handler. Each tick goes through the same handler,
 * which counts down the skip label, redraws the picture and, at zero, opens AppActivity and
 * finishes. The skip label or a tap on a picture whose entry is in its time window cuts the
 * countdown short.
 */
package com.galroria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.entity.StartUp;
import com.galroria.app.entity.VipInfo;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.DateUtils;
import com.galroria.app.util.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartActivity extends Activity {
	private RequestCallback requestCallback = null;
	private ImageView startUpIv;
	private TextView startTimeTv;
	private String defaulPic = "app_start_up_default_pic.png";
	private static final int TIMER_LOOP = 1;
	private static final int LOAD_COMPLETE = 2;
	/**
	 * Seconds left plus one. The first tick fires at once and takes 4 to 3, so the label reads 3s,
	 * 2s, 1s, and the jump happens on the fourth tick, about three seconds after the timer starts.
	 */
	private int count = 4;
	private Timer timer;
	private TimerTask task;
	private ImageLoader baseImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();
	private StartUp startUp;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. The
	 * Timer thread reaches the views only through it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_LOOP:
				count--;
				// At zero the timer is cancelled before the jump so no further tick is scheduled;
				// the break skips the picture refresh.
				if (count == 0) {
					Intent intent = null;
					timer.cancel();
					intent = new Intent(AppStartActivity.this, AppActivity.class);
					AppStartActivity.this.startActivity(intent);
					AppStartActivity.this.finish();
					break;
				} else {
					startTimeTv.setText("跳过" + count + "s");
				}
				// falls through to refresh the start-up picture
			case LOAD_COMPLETE:
				// Runs on every tick that did not end the countdown and once on LOAD_COMPLETE, so
				// the picture is set again each second.
				initStartUpPic();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = TIMER_LOOP;
				handler.sendMessage(message);
			}
		};
		// Delay 0, period 1000 ms. The timer starts once the start-up request answers or fails.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_start);
		// initView must come before initEvent, which attaches listeners to the views it looks up.
		// The answer to loadStartUpPic is what starts the countdown.
		initView();
		initEvent();
		getAppBuildCode();
		loadStartUpPic();
		reportVipInfo();
	}

	/**
	 * Stores the installed version code of the named package in the static
	 * ResourceUtils.versionCode. If the package is not found, that field keeps its earlier value.
	 */
	public void getAppBuildCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(
					"cc.talvalio.mrmzapp", 0).versionCode;
			ResourceUtils.versionCode = versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void loadStartUpPic() {
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String response) {
				// Runs on the callback's thread before the switch. onFail passes null here, which
				// leaves startUp null so the default picture is shown.
				parseStartUpResponse(response);
				// The timer field is set on the main thread, where the skip and picture listeners
				// read it.
				runOnUiThread(new Runnable() {
					public void run() {
						// A splash left before the answer starts no countdown.
						if (isDestroyed()) {
							return;
						}
						startTimer();
						Message message = new Message();
						message.what = LOAD_COMPLETE;
						handler.sendMessage(message);
					}
				});
			}

			@Override
			public void onFail(String reason) {
				// No start-up picture: count down over the default one.
				onSuccess(null);
			}
		};

		ArrayList<RequestParameter> params = new ArrayList<RequestParameter>();
		RequestParameter rp1 = new RequestParameter("deviceType", "1");
		RequestParameter rp2 = new RequestParameter("deviceWidth: ", "320");
		RequestParameter rp3 = new RequestParameter("deviceHeight: : ", "480");
		params.add(rp1);
		params.add(rp2);
		params.add(rp3);
		// Sends the getStartUpPic call with null parameters. The callback above is the only route
		// that starts the countdown.
		RemoteService.getInstance().invoke(this, "getStartUpPic", null, false,
				requestCallback);
	}

	public void initView() {
		startUpIv = (ImageView) findViewById(R.id.start_pic);
		startTimeTv = (TextView) findViewById(R.id.start_time);
	}

	/**
	 * Splits on '?' and '&' with no URL decoding. Example: "h5?productId=12&from=a" gives
	 * {productId=12, from=a}, and a repeated key keeps its last value. A pair without a value maps
	 * to "". Without a '?' the map is empty.
	 */
	public Map<String, String> getQueryParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		String[] urlParams = url.split("\\?");
		if (urlParams.length > 1) {
			String[] ss = urlParams[1].split("&");
			for (String s : ss) {
				String[] pair = s.split("=");
				String key = pair[0];
				String value = pair.length > 1 ? pair[1] : "";
				params.put(key, value);
			}
			return params;
		} else {
			return params;
		}
	}

	public void initEvent() {
		startTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label does nothing until the request has answered and startTimer has created
				// the timer.
				if (timer != null) {
					timer.cancel();
					Intent intent = new Intent(AppStartActivity.this,
							AppActivity.class);
					AppStartActivity.this.startActivity(intent);
					AppStartActivity.this.finish();
				}
			}
		});
		startUpIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap acts only when an entry was parsed and the current time lies between its
				// begin and end times, both in the yyyy-MM-dd'T'HH:mm:ss pattern. A time that does
				// not parse leaves isBetween false, so the tap is ignored.
				if (startUp != null) {
					boolean isBetween = false;
					try {
						DateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
						Date beginTime = format.parse(startUp.getBeginTime());
						Date endTime = format.parse(startUp.getEndTime());
						isBetween = DateUtils.isBetweenInTwoTimes(beginTime,
								endTime, new Date());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (isBetween) {
						if (startUp.getRouterUrl() != null
								&& !startUp.getRouterUrl().equals("")) {
							// Example: a router URL ending in ?productId=12 opens
							// ProductDetailActivity with productId "12". A URL without a productId
							// key opens ThemeH5Activity with the whole URL as contentUrl. Both tag
							// from as startup.
							Map<String, String> params = getQueryParams(startUp
									.getRouterUrl());
							boolean isProduct = false;
							for (String key : params.keySet()) {
								if (key.equals("productId")
										&& timer != null) {
									isProduct = true;
									timer.cancel();
									Intent intent = new Intent(
											AppStartActivity.this,
											ProductDetailActivity.class);
									intent.putExtra("from", "startup");
									intent.putExtra("productId",
											params.get(key));
									AppStartActivity.this
											.startActivity(intent);
									AppStartActivity.this.finish();
								}
							}
							if (!isProduct) {
								timer.cancel();
								Intent intent1 = new Intent(
										AppStartActivity.this,
										ThemeH5Activity.class);
								intent1.putExtra("contentUrl",
										startUp.getRouterUrl());
								intent1.putExtra("from", "startup");
								AppStartActivity.this.startActivity(intent1);
								AppStartActivity.this.finish();

							}
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the entry's picUrl when an entry exists, now is inside its window and picUrl is
	 * non-empty; otherwise it shows the default picture from the static host. The options request
	 * memory and disc caching for these repeated calls.
	 */
	@SuppressLint("SimpleDateFormat")
	public void initStartUpPic() {
		if (startUp != null) {
			boolean isBetween = false;
			try {
				DateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				Date beginTime = format.parse(startUp.getBeginTime());
				Date endTime = format.parse(startUp.getEndTime());
				isBetween = DateUtils.isBetweenInTwoTimes(beginTime, endTime,
						new Date());
				if (isBetween) {
					if (startUp.getPicUrl() != null
							&& !startUp.getPicUrl().equals("")) {
						baseImageLoader.displayImage(startUp.getPicUrl(),
								startUpIv, options);
					} else {
						baseImageLoader.displayImage(
								"http://static-cdn.example/"
										+ defaulPic, startUpIv, options);
					}
				} else {
					baseImageLoader.displayImage(
							"http://static-cdn.example/"
									+ defaulPic, startUpIv, options);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			baseImageLoader.displayImage(
					"http://static-cdn.example/" + defaulPic,
					startUpIv, options);
		}
	}

	/**
	 * Returns false for a null or empty response and for a non-zero status, leaving startUp
	 * unchanged. With status 0 and a non-empty data string, fastjson maps data onto a StartUp
	 * stored in startUp, which initStartUpPic and the picture listener read.
	 */
	public boolean parseStartUpResponse(String response) {
		boolean isSucess = false;

		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if (status == 0) {
					if (jsonObject.getString("data") != null
							&& !jsonObject.getString("data").equals("")) {
						startUp = JSON.parseObject(jsonObject.getString("data"),
								StartUp.class);
						isSucess = true;
					}
				} else {
					return isSucess;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isSucess = true;
		}
		return isSucess;
	}

	/**
	 * Acts only for a logged-in member. The cached member response is parsed, and its id, with
	 * avatar and name as properties, is passed to the analytics SDK's identify.
	 */
	public void reportVipInfo() {
		if (VipInfoCache.isLogin()) {
			VipInfo vipInfo = parseVinInfoResponse(VipInfoCache.getVipInfo());
			String vipId = vipInfo.getVipId();
			String vipNickName = vipInfo.getNickName();
			String vpiAvatarUrl = vipInfo.getAvatarUrl();
			JSONObject vipInfoObject = null;
			try {
				vipInfoObject = new JSONObject();
				vipInfoObject.put("avatar", vpiAvatarUrl);
				vipInfoObject.put("name", vipNickName);
				ZhugeSDK.getInstance().identify(getApplicationContext(), vipId, vipInfoObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the VipInfo mapped from the data object when status is 0, and null for an empty
	 * response, another status or a JSON error.
	 */
	public VipInfo parseVinInfoResponse(String response) {
		VipInfo mVipInfo = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if (status == 0) {
					if (jsonObject.getJSONObject("data") != null
							|| "".equals(jsonObject.getJSONArray("data"))) {
						mVipInfo = JSON.parseObject(jsonObject
								.getJSONObject("data").toString(),
								VipInfo.class);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mVipInfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initialises the analytics SDK on every resume; onDestroy flushes it.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so that no further ticks are scheduled once the splash is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

}
