/*
 * Binds a phone number to the account: the user types a number, requests a verification code, then
 * submits the number and the code. While the user types, the phone field reformats itself into
 * groups of three, four and four digits. Requesting a code sets isSendVerify and starts a
 * one-second Timer whose ticks go through the handler to the main thread. Each tick counts
 * timeCount down from 60, and no new code can be requested until it reaches zero. A successful
 * bind stores the reply and its access token in the default shared preferences and closes the
 * page.
 */
package com.galroria.app.activity.vipInfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号页面
 *
 */
public class BindPhoneActivity extends BaseActivity{
	
	private EditText phoneEt, verCoderEt;
	private TextView sendVerCoderbtn;
	private ImageView backBtn, clearPhoneIv;
	private String phone, verifyCode;
	private int num = 0;
	private RequestCallback requestCallback;
	/**
	 * True from the moment a code is requested until the countdown ends; while true, taps on the
	 * send button are ignored.
	 */
	private boolean isSendVerify = false;
	private Button updatePhoneBtn;
	private Handler handler;
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the countdown; reset to 60 each time a code is requested.
	 */
	private int timeCount = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_bind_phone);
		initView();
		initEvent();
		// The handler is created here, before any tap can start the timer that posts to it.
		initHandle();
	}
	
	private void initView() {
		phoneEt = (EditText) findViewById(R.id.update_phone);
		verCoderEt = (EditText) findViewById(R.id.update_phone_ver_coder);
		sendVerCoderbtn = (TextView) findViewById(R.id.update_phone_send_ver_coder);
		clearPhoneIv = (ImageView) findViewById(R.id.update_phone_clear_phone);
		updatePhoneBtn = (Button) findViewById(R.id.update_phone_commit);
	}
	
	public void initEvent() {
		sendVerCoderbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 发送验证码
				phone = phoneEt.getText().toString();
				// The number is validated on the displayed text, spaces included, and trimmed only
				// afterwards.
				if (StringUtils.isMobile(phone) && !isSendVerify) {
					phone = StringUtils.trimString(phone);
					sendVerifyCodeByPhone(phone);
				}
			}
		});
		
		backBtn = (ImageView) findViewById(R.id.register_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindPhoneActivity.this.finish();
			}
		});
		
		// 清除手机文本框点击事件
		clearPhoneIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneEt.setText("");
			}
		});
		
		phoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("".equals(s.toString())) { // 清除
					clearPhoneIv.setVisibility(View.GONE);
				} else {
					clearPhoneIv.setVisibility(View.VISIBLE);
				}
				StringBuilder sb = new StringBuilder();

				// Rebuilds the text as 3-4-4 groups. Spaces are kept only at indices 3 and 8 and
				// dropped elsewhere, and when the builder reaches length 4 or 9 with a digit last,
				// a space is inserted before that digit. Example: typing 1381 becomes 138 1, and
				// 13812345678 ends as 138 1234 5678.
				for (int i = 0; i < s.length(); i++) {
					// 判断第一个空格，第二个空格的位置
					if (i != 3 && i != 8 && s.charAt(i) == ' ') {
						continue;
					}else {
						// 遍历s字符串后，然后重新赋值给sb
						sb.append(s.charAt(i));
						if (sb.length() == 4 || sb.length() == 9) {
							if (sb.charAt(sb.length() - 1) != ' ') {
								sb.insert(sb.length() - 1, ' ');
							}
						}
					}
				}

				if (sb.length() > 0) {
					clearPhoneIv.setVisibility(View.VISIBLE);
				}

				// setText below fires onTextChanged again; on that second pass the text is already
				// formatted, so this branch is skipped and the recursion stops.
				if (!sb.toString().equals(s.toString())) {
					// 此时输入的手机号码，带有空格的情况下，然后删除，焦点自动转到可输入的空格前面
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
					// 控件重新设值
					phoneEt.setText(sb.toString());
					// Clamped because index can run past the end when characters were removed.
					phoneEt.setSelection(Math.min(index, sb.length()));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		updatePhoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 发送绑定手机号
				phone = phoneEt.getText().toString();
				verifyCode = verCoderEt.getText().toString();
				// If either check fails nothing is sent and no message is shown.
				if ((StringUtils.isMobile(phone) && StringUtils
						.isVerCoder(verifyCode))) {
					phone = StringUtils.trimString(phone);
					try {
						JSONObject updatePhoneJson = new JSONObject();
						updatePhoneJson.put("Mobile", phone);
						updatePhoneJson.put("VerifyCode", verifyCode);
					  	updateByPhoneAndVerifyCodeJson(updatePhoneJson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 创建一个Timer对象，同时可以指向一个TimerTask对象
	 */
	private void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first tick comes after one second, then one every second. TimerTask runs on the
		// timer's own thread, so it only posts a message and does not touch views.
		timer.schedule(task, 1000, 1000);
	}
	
	/**
	 * 初始化定时器处理handle
	 */
	private void initHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					timeCount--;
					// At zero the timer is cancelled and the button returns to its idle text and
					// background, allowing a new request.
					if (timeCount <= 0) {
						isSendVerify = false;
						timer.cancel();
						updateSendVerifUI();
					} else {
						// The first tick shows 59, since the count is decremented before it is
						// displayed.
						sendVerCoderbtn.setText(timeCount + "重新发送");
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 改变获取验证码样式
	 */
	public void updateSendVerifUI() {
		if (isSendVerify) {
			startTimer();
			// Resetting the count after starting the timer still works because the first tick
			// arrives a second later.
			timeCount = 60;
			sendVerCoderbtn.setBackgroundResource(R.drawable.register_radius);
		} else {
			sendVerCoderbtn.setText("获取验证码");
			sendVerCoderbtn.setBackgroundResource(R.drawable.content_radius_black);
		}
	}
	
	/**
	 * 发送验证码
	 * @param phone 
	 */
	public void sendVerifyCodeByPhone(String phone) {
		// The countdown starts before the request is sent and runs whatever the reply, so a failed
		// request still blocks resending for 60 seconds.
		isSendVerify = true;
		updateSendVerifUI();
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				boolean result = parseSendVerifyResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				} 
			}
			
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "fail.........");
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		RequestParameter parameter = new RequestParameter("mobile", phone);
		parameters.add(parameter);
		RemoteService.getInstance().invoke(BindPhoneActivity.this, "getVerifyCode", parameters, false, requestCallback);
	}
	
	/**
	 * 解析响应的发送返回
	 * @param response
	 * @return
	 */
	public boolean parseSendVerifyResponse(String response) {
		// Returns true only for a non-empty reply whose status is 0; a reply that fails to parse
		// returns false.
		boolean success = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	/**
	 * 绑定手机号
	 * @param updatePhoneStr
	 */
	public void updateByPhoneAndVerifyCodeJson(String updatePhoneStr) {
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				boolean result = parseUpdatePhoneResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BindPhoneActivity.this.finish();
						}
					});
				}
			}
			
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "fail....");
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		RequestParameter parameter = new RequestParameter("updatePhoneStr", updatePhoneStr);
		parameters.add(parameter);
		RemoteService.getInstance().invoke(BindPhoneActivity.this, "updatePhone", parameters, true, requestCallback);
	}
	
	/**
	 * 解析绑定手机号的响应返回
	 * @param response
	 * @return
	 */
	public boolean parseUpdatePhoneResponse(String response) {
		boolean success = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					// The data object must carry AccessToken; if it is missing, getString throws
					// and the method returns false without saving anything.
					String accessToken = jsonObject.getJSONObject("data").getString("AccessToken");
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();  
	                // The whole raw reply is stored under vipInfo alongside the token, and commit
	                // writes them synchronously.
	                editor.putString("vipInfo", response);  
	                editor.putString("Token", accessToken);
	                editor.commit();
					success = true;
				} else {
					// On a non-zero status the server's desc text is shown as a toast and false is
					// returned, so the page stays open.
					String desc = jsonObject.getString("desc");
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
