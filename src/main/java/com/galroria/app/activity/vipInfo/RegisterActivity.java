/*
 * Registers a member with a mobile number and an SMS code. The send link requests a code through
 * "getVerifyCode" and then locks itself for a countdown. The register button posts a JSON body to
 * "register". isSendVerify is the lock shared by the click handler and the timer: a send sets it
 * and the timer's end clears it. A successful response is stored in VipInfoCache and sets
 * ResourceUtils.loginStatusChange before the screen closes.
 */
package com.galroria.app.activity.vipInfo;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.ResourceUtils;
import com.galroria.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面: mobile and SMS code; a registration leaves the user logged in, as a login does.
 */
public class RegisterActivity extends BaseActivity {

	private EditText phoneEt, verCoderEt;
	private TextView sendVerCoderTv;
	private ImageView backBtn;
	private Button registerBtn;
	/**
	 * While this is true, taps on the send link are ignored.
	 */
	private boolean isSendVerify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		phoneEt = (EditText) findViewById(R.id.register_phone);
		verCoderEt = (EditText) findViewById(R.id.register_ver_coder);
		sendVerCoderTv = (TextView) findViewById(R.id.register_send_ver_coder);
		backBtn = (ImageView) findViewById(R.id.register_back_btn);
		registerBtn = (Button) findViewById(R.id.register_commit);
		initEvent();
	}

	public void initEvent() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendVerCoderTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				// An invalid number or a running countdown makes the tap do nothing, with no
				// message shown.
				if (StringUtils.isMobile(phone) && !isSendVerify) {
					// The number is checked as typed but sent trimmed.
					sendVerifyCodeByPhone(StringUtils.trimString(phone));
				}
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEt.getText().toString();
				String verifyCode = verCoderEt.getText().toString();
				// If either check fails nothing is sent and no message appears. The code is sent
				// as typed, untrimmed.
				if (StringUtils.isMobile(phone) && StringUtils.isVerCoder(verifyCode)) {
					try {
						JSONObject registerJson = new JSONObject();
						registerJson.put("Mobile", StringUtils.trimString(phone));
						registerJson.put("VerifyCode", verifyCode);
						register(registerJson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 发送验证码; the button counts down 60 s before it can send again.
	 */
	public void sendVerifyCodeByPhone(String phone) {
		// The lock and the gray background are set before the request goes out, so taps during the
		// request are ignored too.
		isSendVerify = true;
		sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_gray);
		// The countdown runs whatever the request's outcome, so a failed send still locks the link
		// for the full period.
		new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59400 ms left shows 59.
				sendVerCoderTv.setText(millisUntilFinished / 1000 + "s后重新发送");
			}

			@Override
			public void onFinish() {
				isSendVerify = false;
				sendVerCoderTv.setText("获取验证码");
				sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_black);
			}
		}.start();
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("mobile", phone));
		RemoteService.getInstance().invoke(this, "getVerifyCode", parameters, false, new RequestCallback() {
			// The body of a successful send is not read.
			@Override
			public void onSuccess(String content) {
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "getVerifyCode fail....");
			}
		});
	}

	public void register(String registerJsonStr) {
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("registerJsonStr", registerJsonStr));
		RemoteService.getInstance().invoke(this, "register", parameters, false, new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				// Only a true result, status 0, closes the screen. Any other result leaves the
				// form open.
				if (parseRegisterResponse(content)) {
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "register fail....");
			}
		});
	}

	/**
	 * On status 0 the whole response is stored as the login (VipInfoCache); otherwise its desc
	 * is shown.
	 */
	public boolean parseRegisterResponse(String response) {
		// An empty or null response returns false without a toast.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					VipInfoCache.setVipInfo(response);
					ResourceUtils.loginStatusChange = true;
					return true;
				}
				// A response with no desc throws here, which is caught and gives false with no
				// toast.
				Toast.makeText(this, jsonObject.getString("desc"), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
