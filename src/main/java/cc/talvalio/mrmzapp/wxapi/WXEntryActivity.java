/*
 * Login screen offering two routes: phone number plus SMS code, and WeChat authorization, whose
 * SDK results also arrive at this activity. Phone login validates the formatted number, requests a
 * code, runs a 60-second resend countdown and then posts the number and code to the "login"
 * service. WeChat login sends an authorization request; onResp takes the returned code, and two
 * background threads exchange it for openid and token and then fetch the profile. The profile is
 * reshaped for the "wechatLogin" service. Both routes finish in LOGIN_SUCEESS, which uploads the
 * local cart, clears it and redirects according to the caller's "from" extra. Every cross-thread
 * step (timer ticks, network callbacks, worker threads) returns through the single handler, so
 * views and shared fields are changed only on the thread that built the activity.
 */
package cc.talvalio.mrmzapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cc.talvalio.mrmzapp.wxapi.util.JsonUtils;

import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.address.AddressActivity;
import com.galroria.app.activity.mycenter.CouponActivity;
import com.galroria.app.activity.order.OrderListActivity;
import com.galroria.app.activity.vipInfo.RegisterActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.ResourceUtils;
import com.galroria.app.util.StringUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IWXAPIEventHandler lets wxApi.handleIntent route WeChat SDK results to onReq and
 * onResp.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Message codes for the handler; each one is posted from a different thread or callback and
     * handled in one switch case.
     */
    private static final int TIMER_LOOP = 1;            //定时器循环
    private static final int LOGIN_SUCEESS = 2;         //登录成功
    private static final int REMOVE_SHOPCART = 3;       //移除购物车
    private static final int RETURN_OPENID_ACCESSTOKEN = 4; //微信登录——返回openid和accessToken
    private static final int RETURN_USER_INFO = 5;  //返回微信用户信息

    private SendAuth.Req req;
    /**
     * The user-info scope is what lets the token obtained later be used by getUserInfo to read the
     * profile.
     */
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";
    private static final String WEIXIN_STATE = "login_state";

    private ImageView signInBackBtn;                                //返回按钮
    private TextView sendVerCoderTv;                                //获取验证码
    private EditText loginPhoneEt;                                  //手机号
    private EditText loginVerifyCodeEt;                             //验证码
    private Button loginCommitBtn;                                  //提交登录
    private ImageView loginClearPhoneIv;                            //清除手机号
    private ImageView loginClearVerifyIv;                           //清除验证码
    private TextView registerTv;                                    //注册
    private TextView wechatLoginTv;                                 //微信登录
    private TextView userRegisterTv;                                //新用户注册

    /**
     * While true, further taps on the send-code view are ignored; it is cleared only when the
     * countdown reaches zero.
     */
    private boolean isSendVerify = false;                           //是否发送验证码
    private boolean isPhoneLogin = false;                           //是否手机号登录
    /**
     * Seconds left before a new code may be requested; reset to 60 on each send and decremented
     * once per timer tick.
     */
    private int timeCount = 60;                                     //验证码发送成功计数
    /**
     * Set in the LOGIN_SUCEESS case before the cart sync starts; redirectToActivity does nothing
     * unless it is true.
     */
    private boolean isLoginSuccess = false;                         //登录成功后根据来源跳转至其他页面
    /**
     * Caller tag read from the launch intent; may be null, which makes initWxApi close the screen
     * and redirectToActivity fall through to a plain finish.
     */
    private String from;                                            //其他页面来源
    /**
     * Only forwarded to OrderListActivity when from is "orderList".
     */
    private String status;                                          //跳转到订单所需参数
    private String phone;                                           //手机号码
    private String verifyCode;                                      //验证码


    /**
     * Recreated by startTimer on every send and cancelled when the countdown ends.
     */
    private TimerTask task;
    private Timer timer;

    /**
     * Replaced by each request method; each invoke call receives the instance built just before
     * it.
     */
    private RequestCallback requestCallback;
    /**
     * Local cart store: read to build the upload and emptied once the sync attempt ends.
     */
    private ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());

    private IWXAPI wxApi;                                           //访问微信代理

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the activity;
     * timer and worker threads only post here instead of touching views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // One tick per second; at zero the timer stops and the button is restored. For
                // example, 60 ticks at 1000 ms means the button unlocks about a minute after the
                // send.
                case TIMER_LOOP:
                    timeCount--;
                    if (timeCount <= 0){
                        isSendVerify = false;
                        timer.cancel();
                        updateSendVerifUI();
                    }else {
                        sendVerCoderTv.setText(String.valueOf(timeCount) + "s后重新发送");
                    }
                    break;
                // Shared end of both login routes: mark success, sync the cart, raise the global
                // loginStatusChange flag, then either just close (phone) or open AppActivity with
                // the "wxLogin" extra (WeChat).
                case LOGIN_SUCEESS:
                    finish();                                       //登录成功，关闭当前页面
                    isLoginSuccess = true;

                    // Must follow isLoginSuccess = true, because the sync ends in REMOVE_SHOPCART,
                    // whose redirect checks that flag.
                    syncShopCartData();
                    ResourceUtils.loginStatusChange = true;
                    Toast toast = Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    //埋点
                    ZhugeSDK.getInstance().track(getApplicationContext(), "登录成功");

                    if(isPhoneLogin){
                        finish();
                    }else{
                        Intent changeIntent = new Intent(WXEntryActivity.this, AppActivity.class);
                        changeIntent.putExtra("wxLogin", "wxLogin");
                        startActivity(changeIntent);
                    }

                    break;
                // Reached after the upload succeeds or fails, or at once for an empty cart, so the
                // local cart is cleared in every case before redirecting.
                case REMOVE_SHOPCART:
                    shopcartDao.deleteAll();
                    redirectToActivity();
                    break;
                // Second WeChat step: the bundle from getAccessToken's thread starts the profile
                // request.
                case RETURN_OPENID_ACCESSTOKEN:
                    Bundle extras = (Bundle) msg.obj;
                    String accessToken = extras.getString("access_token");
                    String openId = extras.getString("openId");
                    getUserInfo(openId,accessToken);
                    break;
                // Last WeChat step: the raw profile JSON is reshaped into the server's login
                // fields and sent to "wechatLogin".
                case  RETURN_USER_INFO:
                    Bundle wxExtra = (Bundle) msg.obj;
                    String wxUserInfoJsonStr = wxExtra.getString("wxUserInfoJson");
                    String loginUserInfoStr = getLoginUserInfoJsonByWxStr(wxUserInfoJsonStr);
                    wechatLoginByJson(loginUserInfoStr);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * initData must precede initWxApi because the latter reads from; initView must precede
     * initEvent because the listeners attach to the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_login);
        initData();
        initWxApi();
        initView();
        initEvent();

    }

    /**
     * TimerTask runs on the Timer's own thread, so it only posts TIMER_LOOP to the handler rather
     * than updating the view itself.
     */
    private void startTimer(){
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = TIMER_LOOP;
                handler.sendMessage(message);
            }
        };
        // The first tick comes 1000 ms after scheduling, then one tick every 1000 ms.
        timer.schedule(task, 1000, 1000);
    }

    private void initData() {
        // Both extras are null when the caller supplies none.
        from = getIntent().getStringExtra("from");
        status = getIntent().getStringExtra("status");

    }   //初始化数据

    /**
     * handleIntent inspects the launch intent; when it carries a WeChat result, onResp runs and
     * starts the token request before the from check below.
     */
    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        try{
            wxApi.handleIntent(getIntent(), this);
            // A launch without a from extra closes the screen, though the rest of onCreate still
            // runs.
            if (from == null || from.equals("")) {
                finish();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }   //初始化微信登录

    private void initView(){
        signInBackBtn = (ImageView) findViewById(R.id.login_back_btn);
        sendVerCoderTv = (TextView) findViewById(R.id.login_send_ver_coder);
        loginPhoneEt = (EditText) findViewById(R.id.login_phone);
        loginVerifyCodeEt = (EditText) findViewById(R.id.login_ver_coder);
        loginCommitBtn = (Button) findViewById(R.id.login_commit);
        loginClearPhoneIv = (ImageView)findViewById(R.id.login_clear_phone);
        loginClearVerifyIv = (ImageView)findViewById(R.id.login_clear_verify_code);
        registerTv = (TextView)findViewById(R.id.register);
        wechatLoginTv = (TextView)findViewById(R.id.wechat_login);
        userRegisterTv= (TextView)findViewById(R.id.user_register);
    }       //获取控件内容

    public void initEvent(){
        signInBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });      //返回按钮

        sendVerCoderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = loginPhoneEt.getText().toString();
                // isMobile sees the spaced display text, and trimString is applied only
                // afterwards, to the value that is sent; a running countdown blocks the request.
                if (StringUtils.isMobile(phone) && !isSendVerify){
                    phone = StringUtils.trimString(phone);
                    //发送短信接口
                    sendVerifyCodeByPhone(phone);
                }
            }
        });   //发送验证码

        loginCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = loginPhoneEt.getText().toString();
                verifyCode = loginVerifyCodeEt.getText().toString();
                // Builds {"Mobile": phone, "VerifyCode": code} only when both inputs validate; the
                // grey or black button colour is only a hint, and this check is the real gate.
                if (StringUtils.isMobile(phone) && StringUtils.isVerCoder(verifyCode)){
                    JSONObject jsonObj = null;
                    phone = StringUtils.trimString(phone);
                    try {
                        jsonObj = new JSONObject();
                        jsonObj.put("Mobile", phone);
                        jsonObj.put("VerifyCode", verifyCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonString = jsonObj.toString();
                    loginByPhoneAndVerifyCodeJson(jsonString);
                }
            }
        });    //登录验证--提交登录

        loginClearPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPhoneEt.setText("");
                loginClearPhoneIv.setVisibility(View.GONE);
            }
        });

        loginClearVerifyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginVerifyCodeEt.setText("");
                loginClearVerifyIv.setVisibility(View.GONE);
            }
        });

        // Shows the clear icon when there is text and regroups the digits as 3-4-4, for example
        // "138 0013 8000".
        loginPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //对初次注册或者清空的文本控制删除图标的显现
                if ("".equals(s.toString())){
                    loginClearPhoneIv.setVisibility(View.GONE);
                }else{
                    loginClearPhoneIv.setVisibility(View.VISIBLE);
                }

                // Rebuilds the text from its non-space characters, keeping whatever sits at index
                // 3 or 8, and inserts a space before the character that brings the length to 4 or
                // 9. Tracing "13800138000": "138" then "0" gives "138 0", then "0138" gives "138
                // 0013 8", and the result is "138 0013 8000".
                StringBuilder newString = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Keeping indexes 3 and 8 even when they are spaces stops an already formatted
                    // string from being altered again.
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        newString.append(s.charAt(i));
                        if (newString.length() == 4 || newString.length() == 9) {
                            if (newString.charAt(newString.length() - 1) != ' ') {
                                newString.insert(newString.length() - 1, ' ');
                            }
                        }
                    }
                }

                // 格式化后的文本与原文本不同时重新设置文本和光标位置
                if (!newString.toString().equals(s.toString())) {
                    // The cursor normally goes one past the edit start. If an inserted space now
                    // sits at start, it moves one further right when typing and one left when
                    // deleting; a one-character delete elsewhere moves it back one. Example:
                    // typing the fourth digit at start 3 makes "138 0"; selIndex goes 4 then 5,
                    // which is after the digit.
                    int selIndex = start + 1;
                    if (start < newString.length() && newString.charAt(start) == ' ') {
                        if (before == 0) {
                            selIndex++;
                        } else {
                            selIndex--;
                        }
                    } else {
                        if (before == 1) {
                            selIndex--;
                        }
                    }
                    // setText triggers this watcher again, but the formatted text reformats to
                    // itself, so the inequality check ends the recursion after one pass.
                    loginPhoneEt.setText(newString.toString());
                    // Clamped because selIndex can pass the end of the shortened text after a
                    // deletion.
                    loginPhoneEt.setSelection(Math.min(selIndex, newString.length()));
                }
                // Background only signals whether a code can be requested; the click handler
                // validates again.
                if (StringUtils.isMobile(newString.toString())){
                    sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_black);
                }else{
                    sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });   //输入电话号码排版

        loginVerifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Commit looks enabled only when both the code and the current phone text
                // validate.
                if (StringUtils.isVerCoder(s.toString()) && StringUtils.isMobile(loginPhoneEt.getText().toString())){
                    loginCommitBtn.setBackgroundResource(R.drawable.content_radius_black);
                }else{
                    loginCommitBtn.setBackgroundResource(R.drawable.content_radius_gray);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });  //已输入验证码，准备登录－－确认可否执行输入登录

        // Both register links open RegisterActivity and close the login screen.
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });


        userRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Starts the WeChat route; its result comes back through handleIntent into onResp.
        wechatLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAuth();
            }
        });
    }   //事件监听

    /**
     * Acts only after a successful login. "orderList" opens the order list with status,
     * "addressList" opens addresses, "couponList" opens coupons, and any other value, including
     * null, just closes.
     */
    public void redirectToActivity(){
        if (isLoginSuccess){
            if (from != null && from.equals("orderList")){
                Intent intent = new Intent(this, OrderListActivity.class);
                intent.putExtra("status", status);
                startActivity(intent);
                finish();
            }else if(from != null && from.equals("addressList")){
                Intent intent = new Intent(this, AddressActivity.class);
                startActivity(intent);
                finish();
            }else if(from != null && from.equals("couponList")){
                Intent intent = new Intent(this, CouponActivity.class);
                startActivity(intent);
                finish();
            }else{
                finish();
            }
        }
    }

    /**
     * 转化-->toString
     * */
    public String getLoginUserInfoJsonByWxStr(String wxJsonStr) {
        // Copies WeChat profile keys into the server's field names (unionid to WxUnionId, openid
        // to AppOpenId, and so on); getString throws on a missing key, which stops the copying at
        // that field while the fields already copied stay in place.
        JSONObject loginUserInfoJsonObject = null;
        try {
            JSONObject wxJsonObject = new JSONObject(wxJsonStr);
            loginUserInfoJsonObject = new JSONObject();
            loginUserInfoJsonObject.put("WxUnionId",wxJsonObject.getString("unionid"));
            loginUserInfoJsonObject.put("AppOpenId",wxJsonObject.getString("openid"));
            loginUserInfoJsonObject.put("Country",wxJsonObject.getString("country"));
            loginUserInfoJsonObject.put("Province",wxJsonObject.getString("province"));
            loginUserInfoJsonObject.put("City",wxJsonObject.getString("city"));
            loginUserInfoJsonObject.put("HeadImgUrl",wxJsonObject.getString("headimgurl"));
            loginUserInfoJsonObject.put("NickName",wxJsonObject.getString("nickname"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return loginUserInfoJsonObject.toString();
    }

    /**
     * Serializes every cart row as {"ProductId", "Amount"}, so two rows give a two-element array;
     * an empty cart returns null so the caller can skip the upload.
     */
    public String getSyncShopcartData(){
        List<ShoppCart> shopcartList = shopcartDao.selectAll();
        if (shopcartList.size() != 0){
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < shopcartList.size(); i++){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ProductId", shopcartList.get(i).getProductId());
                    jsonObject.put("Amount", shopcartList.get(i).getAmount());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            String jsonString = jsonArray.toString();
            return jsonString;
        }
        return null;
    }   //获取购物车数据同步数据

    /**
     * 数据同步
     * */
    public void syncShopCartData(){
        final String synStr = getSyncShopcartData();
        // A null result means an empty cart, so the code goes straight to clearing and redirecting
        // without a network call.
        if (synStr == null){
            Message message = new Message();
            message.what = REMOVE_SHOPCART;
            handler.sendMessage(message);
        }else {
            requestCallback = new RequestCallback() {
                @Override
                public void onSuccess(String content) {
                    // Success and failure post the same message, so the local cart is cleared and
                    // the redirect happens whatever the upload's outcome.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = REMOVE_SHOPCART;
                            handler.sendMessage(msg);
                        }
                    });
                }

                @Override
                public void onFail(String errorMessage) {
                    LogUtils.v("fail","syncShopcart fail....");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = REMOVE_SHOPCART;
                            handler.sendMessage(msg);
                        }
                    });
                }
            };

            List<RequestParameter> paramters = new ArrayList<RequestParameter>();
            RequestParameter rp = new RequestParameter("syncData", synStr);
            paramters.add(rp);
            RemoteService.getInstance().invoke(this, "syncShopcart", paramters, true, requestCallback);
        }

    }

    /**
     * Returns true for any non-empty response; the parsed status does not affect the result, and a
     * parse error is only printed.
     */
    public boolean parseSyncResponse(String response) {
        boolean isSucc = false;
        if (!TextUtils.isEmpty(response)) {
            isSucc = true;
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSucc;
    }   //同步购物车数据返回

    /**
     * Sends the login JSON; a failed request is only logged, and the user stays on the screen.
     */
    public void loginByPhoneAndVerifyCodeJson(String jsonStr){
        final  String jsonString = jsonStr;
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                final boolean isSuc = parseLoginResponse(content);
                if (isSuc){
                    // isPhoneLogin is set before LOGIN_SUCEESS is posted so the handler closes the
                    // screen instead of opening AppActivity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //登录成功
                            isPhoneLogin = true;

                            Message msg = new Message();
                            msg.what = LOGIN_SUCEESS;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail", "login fail....");
            }
        };

        List<RequestParameter> paramters = new ArrayList<RequestParameter>();
        RequestParameter rp = new RequestParameter("loginJsonStr",jsonString);
        paramters.add(rp);
        RemoteService.getInstance().invoke(this, "login", paramters,false,requestCallback);
    }   //根据手机号及短信验证码登录

    /**
     * Returns true only for a non-empty, parseable response with status 0, in which case the whole
     * response is cached as the member's info. A non-zero status shows the server's desc text and
     * returns false. An empty response or any JSON error also returns false.
     */
    public boolean parseLoginResponse(String response){
        boolean isSucc = false;
        if (!TextUtils.isEmpty(response)){
            isSucc = true;
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if (status == 0){
                    // If data is absent or is not an object, getJSONObject throws, and the catch
                    // below turns the result into false.
                    if (jsonObject.getJSONObject("data") != null && !jsonObject.getJSONObject("data").equals("")){
                        VipInfoCache.setVipInfo(response);
                    }
                }else{
                    Toast toast = Toast.makeText(this, jsonObject.getString("desc"),Toast.LENGTH_LONG);
                    toast.show();
                    isSucc = false;
                }

            }catch (JSONException e){
                e.printStackTrace();
                isSucc = false;
            }
        }
        return isSucc;
    }   //登录成功信息返回

    /**
     * The countdown starts before the request is sent, so it runs even if the request fails. A
     * successful parse triggers no further UI change.
     */
    public void sendVerifyCodeByPhone(String phone){

        final String phoneTemp = phone;
        // Must be set before updateSendVerifUI, which branches on it to start the timer.
        isSendVerify = true;
        updateSendVerifUI();                            //改变控件样式
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
               final boolean isSuc = parseSendVerifyResponse(content);
                if (isSuc){
                    runOnUiThread(new Runnable() {
                        @Override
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
        RequestParameter rp = new RequestParameter("mobile", phoneTemp);
        paramters.add(rp);
        RemoteService.getInstance().invoke(this, "getVerifyCode", paramters, false, requestCallback);
    }

    /**
     * Succeeds only when the response parses and status equals 0.
     */
    public boolean parseSendVerifyResponse(String response) {
        boolean isSucc = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    isSucc = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return isSucc;
    }

    /**
     * Uses the same parse and caching as phone login; isPhoneLogin stays false here, so the
     * handler opens AppActivity with the "wxLogin" extra.
     */
    public void wechatLoginByJson(String userInfoJson){
        final String userInfoJsonStr = userInfoJson;
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                final boolean isSuc = parseLoginResponse(content);
                if (isSuc){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = LOGIN_SUCEESS;
                            handler.sendMessage(message);
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail", "wechatLogin fail....");
            }
        };

        List<RequestParameter> paramters = new ArrayList<RequestParameter>();
        RequestParameter rp = new RequestParameter("wechatLoginStr", userInfoJsonStr);
        paramters.add(rp);
        RemoteService.getInstance().invoke(this, "wechatLogin", paramters, false, requestCallback);
    }

    /**
     * Called with isSendVerify true when a code is sent (start countdown, grey) and false when the
     * count reaches zero (restore label, black).
     */
    public void updateSendVerifUI(){
        if (isSendVerify){
            startTimer();
            // Resetting after startTimer works because the first tick arrives a full second later.
            timeCount = 60;
            sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_gray);
        }else{
            sendVerCoderTv.setText("获取验证码");
            sendVerCoderTv.setBackgroundResource(R.drawable.content_radius_black);
        }
    }   //更新发送验证码的ui

    /**
     * The response to this request reaches onResp through handleIntent in onCreate or onNewIntent.
     */
    private void sendAuth(){
        req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        req.state = WEIXIN_STATE;
        wxApi.sendReq(req);
    }

    /**
     * When the existing instance is reused, the WeChat result arrives here rather than in
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Every response is cast to SendAuth.Resp, because the only request this class sends is
     * SendAuth; its code is exchanged for a token.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        SendAuth.Resp resp = (SendAuth.Resp)baseResp;
        final String code = resp.code;

        getAccessToken(code);
    }

    /**
     * Network work runs on a new thread because Android forbids it on the main thread. Results
     * return only through the handler, and any exception, including a missing key, is printed and
     * ends the chain with no message posted.
     */
    private void getAccessToken(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The base address can be replaced with the "wx.api" system property; by default
                // it is the public WeChat API host.
                String url = System.getProperty("wx.api", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
                try {
                    JSONObject jsonObject = JsonUtils.initSSLWithHttpClinet(url);
                    if(null != jsonObject){
                        String openId = jsonObject.getString("openid").trim();
                        String access_token = jsonObject.getString("access_token").trim();
                        Message msg = handler.obtainMessage();
                        msg.what = RETURN_OPENID_ACCESSTOKEN;
                        Bundle bundle = new Bundle();
                        bundle.putString("openId",openId);
                        bundle.putString("access_token",access_token);
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same thread-and-handler pattern as getAccessToken; the whole profile JSON is forwarded as a
     * string in the bundle.
     */
    private void getUserInfo(final String openId, final String accessToken){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token and openid come straight from the previous step's response.
                String url = System.getProperty("wx.api", "https://api.weixin.qq.com/") + "sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
                try {
                    JSONObject jsonObject = JsonUtils.initSSLWithHttpClinet(url);
                    if(null != jsonObject){
                        Message msg = handler.obtainMessage();
                        msg.what = RETURN_USER_INFO;
                        Bundle bundle = new Bundle();
                        bundle.putString("wxUserInfoJson",jsonObject.toString());
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Initializes the analytics SDK each time the screen comes to the foreground, ahead of the
     * "登录成功" event tracked in the handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().init(getApplicationContext());
    }

    /**
     * Flushes queued analytics events when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZhugeSDK.getInstance().flush(getApplicationContext());
    }
}
