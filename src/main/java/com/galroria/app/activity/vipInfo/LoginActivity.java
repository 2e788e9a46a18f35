/*
 * Logs a user in with a phone number and an SMS verification code, then uploads any locally stored
 * shopping-cart items and opens the screen named by the "from" extra. Taps on the send and commit
 * buttons start requests through RemoteService. Those callbacks and a one-second Timer post
 * messages to one Handler. The Handler runs the 60-second resend countdown and the post-login
 * steps in order: LOGIN_SUCEESS starts the cart sync, and REMOVE_SHOPCART clears the local cart
 * table and redirects. The isSendVerify and isLogin flags block repeat requests, and text watchers
 * format the phone field and recolor the buttons as the input becomes valid.
 */
package com.galroria.app.activity.vipInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import com.galroria.app.activity.address.AddressActivity;
import com.galroria.app.activity.mycenter.CouponActivity;
import com.galroria.app.activity.order.OrderListActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.StringUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private ImageView signInBackBtn;
	private TextView sendVerCoderTv;
	private EditText loginPhoneEt;
	private EditText loginVerifyCodeEt;
	private Button loginCommitBtn;
	private ImageView loginClearPhoneIv;
	private ImageView loginClearVerifyIv;
	/**
	 * True from the moment a code is requested until the countdown reaches zero. The send button's
	 * click handler ignores taps while it is set, whatever the request's outcome.
	 */
	private boolean isSendVerify = false;
	/**
	 * Blocks duplicate login requests. It is set before the request is sent and cleared on every
	 * callback path.
	 */
	private boolean isLogin = false;
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left before another code can be requested. It is reset to 60 each time the countdown
	 * starts and drops by one per timer tick.
	 */
	private int timeCount = 60;
	/**
	 * The what codes of the messages that the handler below dispatches on.
	 */
	private static final int TIMER_LOOP = 1;
	private static final int LOGIN_SUCEESS = 2;
	private static final int REMOVE_SHOPCART = 3;
	private RequestCallback requestCallback;
	private TextView wechatLoginTv;
	private TextView registerTv;
	private TextView userRegisterTv;
	private String phone;
	private String verifyCode;
	/**
	 * Both come from the launching Intent. from picks the screen to open after login, and status
	 * is forwarded to the order list.
	 */
	private String from = "";
	private String status = "";
	private ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());
	/**
	 * Set only by the handler once login succeeds. redirectToActivity does nothing while it is
	 * false.
	 */
	private boolean isLoginSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.user_login);

		// getStringExtra yields null when the caller sent no such extra, which replaces the empty
		// default.
		from = getIntent().getStringExtra("from");
		status = getIntent().getStringExtra("status");

		initView();
		initEvent();

	}

	/**
	 * The first tick fires one second after scheduling and then every second. TimerTask runs on
	 * the Timer's own thread, so it only posts a message, and the view is updated inside the
	 * handler.
	 */
	private void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = TIMER_LOOP;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	private void initView() {
		signInBackBtn = (ImageView) findViewById(R.id.login_back_btn);
		sendVerCoderTv = (TextView) findViewById(R.id.login_send_ver_coder);
		loginPhoneEt = (EditText) findViewById(R.id.login_phone);
		loginVerifyCodeEt = (EditText) findViewById(R.id.login_ver_coder);
		loginCommitBtn = (Button) findViewById(R.id.login_commit);
		loginClearPhoneIv = (ImageView) findViewById(R.id.login_clear_phone);
		loginClearVerifyIv = (ImageView) findViewById(R.id.login_clear_verify_code);
		registerTv = (TextView) findViewById(R.id.register);
		wechatLoginTv = (TextView) findViewById(R.id.wechat_login);
		userRegisterTv = (TextView) findViewById(R.id.user_register);
	}

	public void initEvent() {

		signInBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendVerCoderTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The raw field text, including the spaces the phone watcher inserts, is what gets
				// validated. trimString is applied only to the value that is sent.
				phone = loginPhoneEt.getText().toString();

				if (StringUtils.isMobile(phone) && !isSendVerify) {
					phone = StringUtils.trimString(phone);
					sendVerifyCodeByPhone(phone);
				}

			}
		});

		loginCommitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignores taps while a login request is still pending.
				if (!isLogin) {
					phone = loginPhoneEt.getText().toString();
					verifyCode = loginVerifyCodeEt.getText().toString();
					if (StringUtils.isMobile(phone) && StringUtils.isVerCoder(verifyCode)) {
						phone = StringUtils.trimString(phone);
						JSONObject loginJson = null;
						try {
							loginJson = new JSONObject();
							loginJson.put("Mobile", phone);
							loginJson.put("VerifyCode", verifyCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loginByPhoneAndVerifyCodeJson(loginJson.toString());
					}
				}
			}
		});

		loginClearPhoneIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginPhoneEt.setText("");
				loginClearPhoneIv.setVisibility(View.GONE);
			}
		});

		loginClearVerifyIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginVerifyCodeEt.setText("");
				loginClearVerifyIv.setVisibility(View.GONE);
			}
		});

		loginPhoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("".equals(s.toString())) {
					loginClearPhoneIv.setVisibility(View.GONE);
				} else {
					loginClearPhoneIv.setVisibility(View.VISIBLE);
				}

				// Rebuilds the text so spaces sit only at indexes 3 and 8, giving a 3-4-4
				// grouping: typing 13812345678 yields 138 1234 5678. Spaces elsewhere are dropped.
				// When the builder reaches length 4 or 9 with a digit last, a space is inserted
				// before that digit, so 1381 becomes 138 1.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < s.length(); i++) {
					if (i != 3 && i != 8 && s.charAt(i) == ' ') {
						continue;
					} else {
						sb.append(s.charAt(i));
						if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
							sb.insert(sb.length() - 1, ' ');
						}
					}
				}

				// Calling setText re-enters this watcher. On that pass the text already matches
				// the rebuilt form, so this check stops the recursion.
				if (!sb.toString().equals(s.toString())) {
					// start + 1 is the cursor position just after the edited character. If that
					// position now holds a separator, typing (before == 0) moves the cursor past
					// it and deleting moves it back. Otherwise a one-character delete moves it
					// back by one. A dropped space leaves the cursor at most at the end of the text.
					int index = start + 1;
					if (start < sb.length() && sb.charAt(start) == ' ') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}

					loginPhoneEt.setText(sb.toString());
					loginPhoneEt.setSelection(Math.min(index, sb.length()));
				}
				// The button color is judged on the formatted text, spaces included.
				if (StringUtils.isMobile(sb.toString())) {
					sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_black);
				} else {
					sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		loginVerifyCodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The commit button turns active only when both fields pass validation. It is
				// re-evaluated on code edits only, not on phone edits.
				if (StringUtils.isVerCoder(s.toString())
						&& StringUtils.isMobile(loginPhoneEt.getText().toString())) {
					loginCommitBtn.setBackgroundResource(R.drawable.content_radius_black);
				} else {
					loginCommitBtn.setBackgroundResource(R.drawable.content_radius_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		registerTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		});

		userRegisterTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		});

		wechatLoginTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WeChat screen receives from=login and this screen closes at once, so the
				// routing in redirectToActivity is not reached on this path.
				Intent intent = new Intent(LoginActivity.this, WXEntryActivity.class);
				intent.putExtra("from", "login");
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		});
	}

	/**
	 * 跳转到下一个页面
	 */
	public void redirectToActivity() {
		/**
		 * 处理用户直接网订单列表登录,登录完成后跳转到对应的订单列表界面
		 */
		if (isLoginSuccess) {
			// Each comparison guards against a null from extra. Any other or missing value just
			// closes the screen.
			if (from != null && from.equals("orderList")) {
				Intent intent = new Intent(LoginActivity.this, OrderListActivity.class);
				intent.putExtra("status", status);
				startActivity(intent);
				finish();
			} else if (from != null && from.equals("addressList")) {
				Intent intent = new Intent(LoginActivity.this, AddressActivity.class);
				startActivity(intent);
				finish();
			} else if (from != null && from.equals("couponList")) {
				Intent intent = new Intent(LoginActivity.this, CouponActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * 更新发送验证码界面的ui
	 */
	public void updateSendVerifUI() {
		// When starting, the count is reset and a new Timer is scheduled, and the label keeps its
		// old text until the first tick one second later. When stopping, the label and the active
		// color are restored.
		if (isSendVerify) {
			timeCount = 60;
			startTimer();
			sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_gray);
		} else {
			sendVerCoderTv.setText("获取验证码");
			sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_black);
		}
	}

	/**
	 * 获取本地购物车的商品数据
	 * 
	 * @return
	 */
	public String getSyncShopcartData() {
		// Returns a JSON array of ProductId and Amount pairs, or null when the local cart table is
		// empty. syncShopCartData treats null as nothing to upload.
		List<ShoppCart> shopcartList = shopcartDao.selectAll();

		if (shopcartList.size() != 0) {
			JSONArray shopcartArray = new JSONArray();

			for (int i = 0; i < shopcartList.size(); i++) {
				JSONObject shopcartJson = new JSONObject();
				try {
					shopcartJson.put("ProductId", shopcartList.get(i).getProductId());
					shopcartJson.put("Amount", shopcartList.get(i).getAmount());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				shopcartArray.put(shopcartJson);
			}
			return shopcartArray.toString();
		}
		return null;
	}

	/**
	 * 同步购物车
	 */
	public void syncShopCartData() {

		// Every branch ends by posting REMOVE_SHOPCART. The local cart is therefore cleared and
		// the redirect runs whether the upload succeeds, fails, or is skipped for an empty cart.
		String syncData = getSyncShopcartData();

		if (syncData == null) {
			Message msg = new Message();
			msg.what = REMOVE_SHOPCART;
			handler.sendMessage(msg);
		} else {

			// Reassigning the shared requestCallback field does not affect requests already sent,
			// since invoke received its own reference.
			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					runOnUiThread(new Runnable() {
						public void run() {
							Message msg = new Message();
							msg.what = REMOVE_SHOPCART;
							handler.sendMessage(msg);
						}
					});
				}

				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "syncShopcart fail....");
					runOnUiThread(new Runnable() {
						public void run() {
							Message msg = new Message();
							msg.what = REMOVE_SHOPCART;
							handler.sendMessage(msg);
						}
					});
				}
			};

			List<RequestParameter> paramters = new ArrayList<RequestParameter>();
			RequestParameter rp = new RequestParameter("syncData", syncData);
			paramters.add(rp);

			RemoteService.getInstance().invoke(LoginActivity.this, "syncShopcart", paramters, true, requestCallback);
		}
	}

	/**
	 * 解析同步json string
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseSyncResponse(String response) {
		// The result depends only on whether the response is empty. The status is read but not
		// compared, and on a JSON error the stack trace is printed while the result stays true.
		boolean isSyncSuccess = true;

		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				jsonObject.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isSyncSuccess = false;
		}

		return isSyncSuccess;
	}

	/**
	 * login
	 * 
	 * @param loginJsonStr
	 */
	public void loginByPhoneAndVerifyCodeJson(String loginJsonStr) {
		// Set before the request is sent so that quick repeat taps are ignored. Each callback path
		// below clears it.
		isLogin = true;
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {

				// Only a successful parse moves on to the handler. The message is posted from the
				// UI thread through runOnUiThread.
				boolean result = parseLoginResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {
						public void run() {
							isLogin = false;
							Message msg = new Message();
							msg.what = LOGIN_SUCEESS;
							handler.sendMessage(msg);

						}
					});
				} else {
					isLogin = false;
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "login fail....");
				isLogin = false;
			}
		};

		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rp = new RequestParameter("loginJsonStr", loginJsonStr);
		paramters.add(rp);

		RemoteService.getInstance().invoke(LoginActivity.this, "login", paramters, false, requestCallback);

	}

	/**
	 * 解析登录之后的json数据
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseLoginResponse(String response) {
		// This local shadows the field of the same name. The field is set only by the handler.
		boolean isLoginSuccess = true;

		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				int statusCode = jsonObject.getInt("status");

				// Status 0 caches the whole response text, not just data. getJSONObject throws
				// when data is missing or not an object, which lands in the catch and reports
				// failure even with status 0. Any other status shows the server's desc text.
				if (statusCode == 0) {
					// 现在肯定不为null
					if (jsonObject.getJSONObject("data") != null && !jsonObject.getJSONObject("data").equals("")) {
						VipInfoCache.setVipInfo(response);
					}
				} else {
					Toast.makeText(LoginActivity.this, jsonObject.getString("desc"), Toast.LENGTH_LONG).show();
					isLoginSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isLoginSuccess = false;
			}
		} else {
			isLoginSuccess = false;
		}

		return isLoginSuccess;
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	public void sendVerifyCodeByPhone(String phone) {
		// The lock and countdown start before the request is sent and are not undone by a failure,
		// so the button stays locked for the full 60 seconds either way.
		isSendVerify = true;
		updateSendVerifUI();
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {

				boolean result = parseSendVerifyResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {
						public void run() {

						}
					});
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "getVerifyCode fail....");
			}
		};

		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rp = new RequestParameter("mobile", phone);
		paramters.add(rp);
		RemoteService.getInstance().invoke(LoginActivity.this, "getVerifyCode", paramters, false, requestCallback);

	}

	/**
	 * 解析获取验证码rest api
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseSendVerifyResponse(String response) {
		// True only for a non-empty response that parses with status 0. Empty or malformed input
		// gives false.
		boolean result = false;
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				int statusCode = jsonObject.getInt("status");
				if (statusCode == 0) {
					result = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Created during construction on the main thread, so every message, including timer ticks from
	 * the Timer thread, is handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_LOOP:

				// Starting from 60, the ticks show 59s down to 1s. The 60th tick reaches 0,
				// cancels the timer, clears the lock and restores the label.
				timeCount--;
				if (timeCount <= 0) {
					isSendVerify = false;
					timer.cancel();
					updateSendVerifUI();
				} else {
					sendVerCoderTv.setText(timeCount + "s后重新发送");
				}

				break;
			case LOGIN_SUCEESS:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				ZhugeSDK.getInstance().track(getApplicationContext(), "登录成功");
				isLoginSuccess = true;
				// The redirect waits for the cart sync, which always ends in REMOVE_SHOPCART.
				syncShopCartData();
				break;
			case REMOVE_SHOPCART:
				// Deletes every local cart row after the sync attempt, including when the upload
				// failed.
				shopcartDao.deleteAll();
				// 登录完成之后重定向到页面
				redirectToActivity();
				break;
			}

			super.handleMessage(msg);
		}
	};

	protected void onResume() {
		super.onResume();
		// The analytics SDK is initialised on each resume and flushed in onDestroy.
		ZhugeSDK.getInstance().init(getApplicationContext());
	};

	protected void onDestroy() {
		super.onDestroy();

		ZhugeSDK.getInstance().flush(getApplicationContext());
	};
}
